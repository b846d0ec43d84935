package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * The model representation of a &lt;report&gt; element of the API response. It
 * used while obtaining  an invoice report, which grouped by months or by client..
 *
 *
 */
public class InvoiceReportModel extends AbstractReportModel {

    //	amount
    private BigDecimal billed;
    private BigDecimal collected;
    /**
     * billed, collected and outstanding are stored as sent. The model does not check them against
     * each other or recompute any of them.
     */
    private BigDecimal outstanding;
    // dates
    private Date dateFrom;
    private Date dateTo;

    //	grouping
    private Integer clientId;
    private Integer year;
    private Integer month;
    private String currencyCode;
    private String status;

    /**
     * Creates a new Invoice Report instance given DOM Element.
     *
     * @param invoiceModelElement object to initialize ReportModel instance.
     */
    public InvoiceReportModel(Element invoiceModelElement) {
        super(invoiceModelElement);

        // All grouping fields are read on every row. The model does not check which grouping
        // produced the row, so it does not decide which fields carry values.
        this.clientId = getIntegerElement("client_id");
        this.billed = getBigDecimalElement("billed");
        this.collected = getBigDecimalElement("collected");
        // Both period bounds are parsed with the time-of-day getter, unlike the day-only date of
        // RecurringModel.
        this.dateFrom = getTimeDateElement("date_from");
        this.dateTo = getTimeDateElement("date_to");
        this.outstanding = getBigDecimalElement("outstanding");
        this.status = getStringElement("status");
        // year and month stay separate integers. They are not combined into a Date, and neither is
        // checked against dateFrom or dateTo.
        this.year = getIntegerElement("year");
        this.month = getIntegerElement("month");
        this.currencyCode = getStringElement("currency_code");
    }

    /**
     * Retrieves billed sum.
     *
     * @return grouped by year, month, end of the period invoices total.
     */
    public BigDecimal getBilled() {
        return billed;
    }

    /**
     * Retrieves id.
     *
     * @return when grouped by client, client id for which report is composing
     */
    public Integer getClientId() {
        return clientId;
    }

    /**
     * Retrieves collected sum.
     *
     * @return grouped by year, month, end of the period amount of paid invoices.
     */
    public BigDecimal getCollected() {
        return collected;
    }

    /**
     * Retrieves the currency of the items included into report.
     *
     * @return currency is used for billed, collected, outstanding sums.
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Retrieves from date.
     *
     * @return start of the period is paid for an invoice.
     */
    public Date getDateFrom() {
        return dateFrom;
    }

    /**
     * Retrieves to date.
     *
     * @return end of the period is paid for an invoice.
     */
    public Date getDateTo() {
        return dateTo;
    }

    /**
     * Retrieves the month.
     *
     * @return grouped Report by month.
     */
    public Integer getMonth() {
        return month;
    }

    /**
     * Retrieves amount oustanding.
     *
     * @return grouped by year, month, end of the period amount of outstanding invoices
     */
    public BigDecimal getOutstanding() {
        return outstanding;
    }

    /**
     * Retrieves status.
     *
     * @return report is grouped by invoice status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Retrieves the year.
     *
     * @return grouped report by year.
     */
    public Integer getYear() {
        return year;
    }
}
