package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * The model representation of a &lt;payment&gt; element of the API response.
 * Instances of this class going to hold information related to payment.
 * <p>
 * A payment represents money received against an Invoice.
 * <p/>
 *
 */
public class PaymentModel extends BaseModel {

    private Integer paymentId;
    private Integer clientId;
    /**
     * The invoice this payment is recorded against. clientId is stored separately and is not
     * cross-checked against it.
     */
    private Integer invoiceId;
    /**
     * An amount in the currency named by currencyCode. No conversion is done here.
     */
    private BigDecimal amount;
    private String currencyCode;
    private String type;
    private String notes;
    private Date date;
    private Date updated;
    /**
     * A Boolean object, so unboxing it in a condition throws if it is null.
     */
    private Boolean fromCredit;

    /**
     * Creates an PaymentModel instance given DOM Element.
     *
     * @param paymentElement object to initialize PaymentModel instance.
     */
    public PaymentModel(Element paymentElement) {
        super(paymentElement);

        this.paymentId = getIntegerElement("payment_id");
        this.clientId = getIntegerElement("client_id");
        this.invoiceId = getIntegerElement("invoice_id");
        // Parsed with the time-of-day getter, as is updated, unlike the day-only date of
        // RecurringModel.
        this.date = getTimeDateElement("date");
        this.amount = getBigDecimalElement("amount");
        this.currencyCode = getStringElement("currency_code");
        this.type = getStringElement("type");
        this.notes = getStringElement("notes");
        this.updated = getTimeDateElement("updated");
        this.fromCredit = getBooleanElement("from_credit");
    }

    /**
     * Retrieves amount of the payment.
     *
     * @return payment amount.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Retrieves client identifier related to the payment.
     *
     * @return identifier of client involved in the payment
     */
    public Integer getClientId() {
        return clientId;
    }

    /**
     * Retrieves a code of the currency for payment.
     *
     * @return code of currency related to the payment
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Retrieves date of the payment.
     *
     * @return payment date.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Retrieves invoice identifier to which payment correspond.
     *
     * @return identifier of invoice related to the payment
     */
    public Integer getInvoiceId() {
        return invoiceId;
    }

    /**
     * Retrieves additional notes per each payment.
     *
     * @return notes related to payment
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Retrieves payment identifier.
     *
     * @return identifier of payment
     */
    public Integer getPaymentId() {
        return paymentId;
    }

    /**
     * Retrieves payment type.
     *
     * @return type of payment
     */
    public String getType() {
        return type;
    }

    /**
     * Retrieves date of latest update of payment entity.
     *
     * @return date of latest operation with payment
     */
    public Date getUpdated() {
        return updated;
    }

    /**
     * Retrieves flag indicating whther payment was from credit.
     *
     * @return boolean indicating whther payment was from credit
     */
    public Boolean isFromCredit() {
        return fromCredit;
    }
}
