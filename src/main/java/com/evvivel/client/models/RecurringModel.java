package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The model representation of a &lt;recurring&gt; element of the API response.
 * <p>
 * Contains information related to a recurring.
 * <p/>
 *
 */
public class RecurringModel extends BaseModel {

    /**
     * Boxed flags, so unboxing one in a condition throws if it is null.
     */
    private Boolean stopped;
    private Boolean sendEmail;
    private Boolean sendSnailMail;

    private BigDecimal amount;
    private BigDecimal discount;

    private Integer recurringId;
    private Integer prorateDays;
    private Integer staffId;
    private Integer clientId;
    private Integer poNumber;
    /**
     * Kept as an Integer count, with no check for zero or negative values.
     */
    private Integer occurrences;

    private Date date;
    private Date updated;

    private String organization;
    private String status;
    private String returnUri;
    private String folder;
    private String frequency;
    private String notes;
    private String terms;
    private String currencyCode;
    private String language;
    private String vatName;
    private String vatNumber;
    private String firstName;
    private String lastName;

    private AddressModel primaryAddress;
    private List<LineModel> lines;
    private List<Integer> contactIds;
    private AutobillModel autobill;

    /**
     * Creates a RecurringModel instance given DOM Element.
     *
     * @param classRootElement object to initialize RecurringModel instance.
     */
    public RecurringModel(Element classRootElement) {
        // Reads the same contacts, lines and address structure as InvoiceModel, plus the schedule
        // values frequency, occurrences, stopped and prorate_days.
        super(classRootElement);

        this.recurringId = getIntegerElement("recurring_id");
        this.stopped = getBooleanElement("stopped");
        this.staffId = getIntegerElement("staff_id");
        this.organization = getStringElement("organization");
        this.amount = getBigDecimalElement("amount");
        this.prorateDays = getIntegerElement("prorate_days");
        this.status = getStringElement("status");
        this.returnUri = getStringElement("return_uri");
        this.folder = getStringElement("folder");
        this.clientId = getIntegerElement("client_id");
        this.contactIds = getIdsFromList("contacts", "contact", "contact_id");
        this.frequency = getStringElement("frequency");
        // Always parsed as a day only. Unlike the date of InvoiceModel there is no length check,
        // so any value goes to the day-only parser.
        this.date = getDayDateElement("date");
        this.updated = getTimeDateElement("updated");
        // Read as an Integer here, while InvoiceModel reads the same po_number tag as a String.
        // Values moved between the two models need converting.
        this.poNumber = getIntegerElement("po_number");
        this.discount = getBigDecimalElement("discount");
        this.occurrences = getIntegerElement("occurrences");
        this.notes = getStringElement("notes");
        this.sendEmail = getBooleanElement("send_email");
        this.sendSnailMail = getBooleanElement("send_snail_mail");
        this.terms = getStringElement("terms");
        this.currencyCode = getStringElement("currency_code");
        this.language = getStringElement("language");
        this.vatName = getStringElement("vat_name");
        this.vatNumber = getStringElement("vat_number");
        this.firstName = getStringElement("first_name");
        this.lastName = getStringElement("last_name");

        // The address is read from the recurring element itself and is given this model's
        // unknownParams, as in InvoiceModel.
        this.primaryAddress = new AddressModel(classRootElement,
                unknownParams, AddressModel.AddressType.PRIMARY);

        this.lines = getListOfModels("lines", "line", LineModel.class);
        // An AutobillModel is always created from whatever getElementByTagName returns, so
        // getAutobill never returns null. InvoiceModel, by contrast, leaves links null when its
        // element is absent.
        this.autobill = new AutobillModel(getElementByTagName("autobill"));

    }

    /**
     * Retrieves True if the system is allowed to email the invoice.
     *
     * @return true if the system is allowed to email the invoice
     */
    public Boolean canSendEmail() {
        return sendEmail;
    }

    /**
     * Retrieves True if the system is allowed to snail mail the invoice.
     *
     * @return true if the system is allowed to snail mail the invoice.
     */
    public Boolean canSendSnailMail() {
        return sendSnailMail;
    }

    /**
     * Retrieves Amount attributed to a Recurring (total).
     *
     * @return Recurring amount.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Retrieves autobill information.
     *
     * @return information which is required for processing credit card payments.
     */
    public AutobillModel getAutobill() {
        return autobill;
    }

    /**
     * Retrieves the client identifier associated with Recurring.
     *
     * @return the client identifier associated with Recurring
     */
    public Integer getClientId() {
        return clientId;
    }

    /**
     * Retrieves ids of contacts for Recurring.
     *
     * @return contact ids for Recurring
     */
    public List<Integer> getContactsIds() {
        return contactIds;
    }

    /**
     * Retrieves the currency code for Recurring
     *
     * @return currency code (i.e. CAD, XRU..)
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Retrieves the date for Recurring.
     *
     * @return recurrent date.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Retrieves the discount amount for Recurring.
     *
     * @return discount amount for Recurring.
     */
    public BigDecimal getDiscount() {
        return discount;
    }

    /**
     * Retrieves the first name of contact.
     *
     * @return the first name of contact.
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Retrieves the folder for the Recurring.
     *
     * @return folder name for the Recurring
     */
    public String getFolder() {
        return folder;
    }

    /**
     * Retrieves the frequency for Recurring generation.
     *
     * @return frequency for Recurring generation.
     */
    public String getFrequency() {
        return frequency;
    }

    /**
     * Retrieves the language of the Recurring
     *
     * @return language of recurring.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Retrieves the last name of contact.
     *
     * @return the last name of contact.
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Retrieves the line items for Recurring.
     *
     * @return Information related to an Recurring.
     */
    public List<LineModel> getLines() {
        return lines;
    }

    /**
     * Retrieves the notes for Recurring.
     *
     * @return notes for Recurring.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Retrieves the remaining occurrences for Recurring generation.
     *
     * @return remaining occurrences for Recurring generation.
     */
    public Integer getOccurrences() {
        return occurrences;
    }

    /**
     * Retrieves the organization.
     *
     * @return name of organization who issued an Recurring.
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * Retrieves the purchase order number for Recurring.
     *
     * @return the purchase order number
     */
    public Integer getPoNumber() {
        return poNumber;
    }

    /**
     * Retrieves the address for Recurring.
     *
     * @return object with address related details for Recurring
     */
    public AddressModel getPrimaryAddress() {
        return primaryAddress;
    }

    /**
     * Retrieves the prorate days for Recurring.
     *
     * @return prorate days for Recurring generation.
     */
    public Integer getProrateDays() {
        return prorateDays;
    }

    /**
     * Retrieves the identifier of Recurring.
     *
     * @return Recurring identifier.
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
     * Retrieves the staff_id for Recurring.
     *
     * @return staff_id for Recurring
     */
    public Integer getStaffId() {
        return staffId;
    }

    /**
     * Retrieves the status of Recurring.
     *
     * @return status of Recurring
     */
    public String getStatus() {
        return status;
    }

    /**
     * Retrieves the terms of Recurring delivery and delays.
     *
     * @return terms for Recurring
     */
    public String getTerms() {
        return terms;
    }

    /**
     * Retrieves the time of latest update of Recurring.
     *
     * @return time of Recurring latest update
     */
    public Date getUpdated() {
        return updated;
    }

    /**
     * Retrieves the Value Added Tax name.
     *
     * @return value added tax name in Recurring.
     */
    public String getVatName() {
        return vatName;
    }

    /**
     * Retrieves the Value Added Tax number.
     *
     * @return value added tax number in Recurring.
     */
    public String getVatNumber() {
        return vatNumber;
    }

    /**
     * Retrieves the stopped flag for Recurring.
     *
     * @return stopped or not for Recurring
     */
    public Boolean isStopped() {
        return stopped;
    }
}
