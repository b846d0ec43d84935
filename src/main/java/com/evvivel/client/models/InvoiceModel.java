package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

import com.evvivel.client.xml.XmlUtils;

/**
 * The model representation of an &lt;invoice&gt; element of the API
 * response. Instances of this class going to hold information related to
 * invoices.
 * <p>
 * Invoice object represents an invoice for issued payment request from client.
 * In real Invoice review client receives a web-page where he can review and pay
 * for products and services and read special notes written in invoice.
 * <p/>
 *
 */
public class InvoiceModel extends BaseModel implements ClientLinesHolder {

    /**
     * Length in characters of a date value that holds a day only. A date of this length is parsed
     * with getDayDateElement.
     */
    private static final int DATE_SHORT_FORMAT_LENGTH = 10;
    /**
     * Length of a date value that also holds the time of day. A date of this length is parsed with
     * getTimeDateElement.
     */
    private static final int DATE_LONG_FORMAT_LENGTH = 19;

    private String poNumber;
    private String firstName;
    private String lastName;
    private String vatName;
    private String vatNumber;

    private BigDecimal paid;
    private BigDecimal discount;
    private BigDecimal amountOutstanding;
    private BigDecimal amount;

    private Date updated;
    private Date date;

    private Integer clientId;
    private Integer staffId;
    private Integer estimateId;
    private Integer invoiceId;
    private Integer recurringId;

    private String currencyCode;
    private String invoiceNumber;
    private String organization;
    private String notes;
    private String terms;
    private String status;
    private String folder;

    private String language;
    private String url;
    private String returnUri;

    private AddressModel primaryAddress;
    private LinksModel links;
    private List<LineModel> lines;
    private List<GatewayModel> gateways;

    private List<Integer> contactIds;

    /**
     * Creates an InvoiceModel instance given DOM Element.
     *
     * @param invoiceElement object to initialize InvoiceModel instance.
     */
    public InvoiceModel(Element invoiceElement) {
        // Every field is read from this one invoice element. Lines, gateways and links come from
        // nested entries, and the address comes from the element itself.
        super(invoiceElement);

        this.estimateId = getIntegerElement("estimate_id");
        this.invoiceId = getIntegerElement("invoice_id");
        this.clientId = getIntegerElement("client_id");

        this.invoiceNumber = getStringElement("number");

        this.amount = getBigDecimalElement("amount");
        this.amountOutstanding = getBigDecimalElement("amount_outstanding");
        this.status = getStringElement("status");

        // date comes either with time of day or as a day only,
        // told apart by its length
        String dateString = XmlUtils.getString(invoiceElement, "date");
        // The raw text is read through XmlUtils rather than a typed getter, so its length can be
        // checked before a parser is chosen. A missing or empty value leaves date null and calls
        // neither parser.
        if (dateString == null || dateString.length() == 0) {
            this.date = null;
        } else if (DATE_LONG_FORMAT_LENGTH == dateString.length()) {
            // Exactly 19 characters: the value is parsed with its time of day kept.
            this.date = getTimeDateElement("date");
        } else if (DATE_SHORT_FORMAT_LENGTH == dateString.length()) {
            // Exactly 10 characters: the value is parsed as a day only.
            this.date = getDayDateElement("date");
        } else {
            // Any other length, for example 16, is only reported on standard error. date stays
            // null and construction goes on, so callers cannot tell this case from a missing date.
            System.err.println("Unknown date format");
        }

        this.poNumber = getStringElement("po_number");
        this.discount = getBigDecimalElement("discount");
        this.notes = getStringElement("notes");
        this.terms = getStringElement("terms");
        this.currencyCode = getStringElement("currency_code");
        this.language = getStringElement("language");
        this.folder = getStringElement("folder");
        this.url = getStringElement("url");
        this.returnUri = getStringElement("return_uri");

        this.organization = getStringElement("organization");
        this.recurringId = getIntegerElement("recurring_id");
        // updated is always parsed with the time-of-day getter, without the length check used for
        // date.
        this.updated = getTimeDateElement("updated");

        this.firstName = getStringElement("first_name");
        this.lastName = getStringElement("last_name");
        this.vatName = getStringElement("vat_name");
        this.vatNumber = getStringElement("vat_number");
        this.staffId = getIntegerElement("staff_id");
        this.paid = getBigDecimalElement("paid");

        // The address is read from the invoice element itself, not from a nested element, and it
        // is given this model's unknownParams.
        this.primaryAddress = new AddressModel(invoiceElement, unknownParams,
                AddressModel.AddressType.PRIMARY);

        this.contactIds = getIdsFromList("contacts", "contact", "contact_id");

        // links stays null when the invoice has no links element. A LinksModel is built only when
        // the element is present.
        Element linksElement = getElementByTagName("links");
        if (linksElement != null) {
            this.links = new LinksModel(linksElement);
        }
        // lines and gateways are built one entry at a time through the single-Element constructors
        // of LineModel and GatewayModel.
        this.lines = getListOfModels("lines", "line", LineModel.class);
        this.gateways = getListOfModels("gateways", "gateway", GatewayModel.class);
    }

    /**
     * Retrieves amount for Invoice.
     *
     * @return Invoice total amount
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Retrieves outstanding amount for Invoice, to be paid.
     *
     * @return money sum on Invoice which is still to be paid
     */
    public BigDecimal getAmountOutstanding() {
        return amountOutstanding;
    }

    /**
     * Retrieves the client identifier for current Invoice.
     *
     * @return invoice client identifier
     */
    @Override
    public Integer getClientId() {
        return clientId;
    }

    /**
     * Retrieves contact ids for invoice.
     *
     * @return list of contact ids for invoice
     */
    @Override
    public List<Integer> getContactIds() {
        return contactIds;
    }

    /**
     * Retrieves the currency of the amount for Invoice.
     *
     * @return currency code for amount in an Invoice.
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Retrieves the date of the creation for current Invoice.
     *
     * @return Invoice creation date.
     */
    public Date getDate() {
        // Null when the date was missing, empty, or of neither recognised length.
        return date;
    }

    /**
     * Retrieves the discount percent of total invoice.
     *
     * @return percent of total invoice amount which is discounted by flat amount.
     */
    public BigDecimal getDiscount() {
        return discount;
    }

    /**
     * Retrieves the estimate identifier.
     *
     * @return estimate identifier
     */
    public Integer getEstimateId() {
        return estimateId;
    }

    /**
     * Retrieves the first name of invoice contact.
     *
     * @return the first name of invoice contact
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Retrieves the folder for the Invoice.
     *
     * @return folder name for the Invoice
     */
    public String getFolder() {
        return folder;
    }

    /**
     * Retrieves the gateway which is responsible for payouts.
     *
     * @return the gateway which is responsible for payouts
     */
    public List<GatewayModel> getGateways() {
        return gateways;
    }

    /**
     * Retrieves Invoice identifier.
     *
     * @return Information related to an invoice.
     */
    public Integer getInvoiceId() {
        return invoiceId;
    }

    /**
     * Retrieves Invoice reference.
     *
     * @return Information related to an invoice.
     */
    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    /**
     * Retrieves the language of the Invoice
     *
     * @return language of invoice.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Retrieves the last name of invoice contact.
     *
     * @return the last name of invoice contact
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Retrieves the line items for Invoice.
     *
     * @return Information related to an invoice.
     */
    @Override
    public List<LineModel> getLines() {
        return lines;
    }

    /**
     * Retrieves links for Invoice.
     *
     * @return object with links for Invoice.
     */
    public LinksModel getLinks() {
        // Null if the response had no links element.
        return links;
    }

    /**
     * Retrieves the notes for Invoice.
     *
     * @return notes for Invoice.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Retrieves the organization.
     *
     * @return name of organization who issued an invoice.
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * Retrieves the sum of paid amount.
     *
     * @return the sum amount of already paid money for invoice.
     */
    public BigDecimal getPaid() {
        return paid;
    }

    /**
     * Retrieves the purchase order number for Invoice.
     *
     * @return the purchase order number
     */
    public String getPoNumber() {
        return poNumber;
    }

    /**
     * Retrieves the address for Invoice.
     *
     * @return object with address related details for invoice
     */
    public AddressModel getPrimaryAddress() {
        return primaryAddress;
    }

    /**
     * Retrieves the recurring_id for Invoice.
     *
     * @return recurring_id for Invoice
     */
    public Integer getRecurringId() {
        return recurringId;
    }

    /**
     * Retrieves the return uri completion.
     *
     * @return return uri completion
     */
    public String getReturnUri() {
        return returnUri;
    }

    /**
     * Retrieves the staff_id for Invoice.
     *
     * @return staff_id for Invoice
     */
    public Integer getStaffId() {
        return staffId;
    }

    /**
     * Retrieves the status of Invoice.
     *
     * @return status of Invoice
     */
    public String getStatus() {
        return status;
    }

    /**
     * Retrieves the terms of Invoice delivery and delays.
     *
     * @return terms for Invoice
     */
    public String getTerms() {
        return terms;
    }

    /**
     * Retrieves the time of latest update of Invoice.
     *
     * @return time of Invoice latest update
     */
    public Date getUpdated() {
        return updated;
    }

    /**
     * Retrieves the invoice URL.
     *
     * @return the URL to invoice.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Retrieves the Value Added Tax name.
     *
     * @return value added tax name in invoice.
     */
    public String getVatName() {
        return vatName;
    }

    /**
     * Retrieves the Value Added Tax number.
     *
     * @return value added tax number in invoice.
     */
    public String getVatNumber() {
        return vatNumber;
    }
}
