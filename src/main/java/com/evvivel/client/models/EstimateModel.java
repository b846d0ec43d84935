/*
 * Builds an estimate from an XML element in a single constructor pass. It reads identifiers,
 * customer and VAT details, status, amount and discount as BigDecimal, currency, language, a date,
 * notes, terms, links, line items, the primary address and contact ids. It implements
 * ClientLinesHolder by exposing the client id, the contact ids and the lines list. Getters return
 * the stored fields directly, including the lists, so callers share the model's own list objects.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class EstimateModel extends BaseModel implements ClientLinesHolder {

    private Integer estimateId;
    private String number;
    private Integer clientId;
    private Integer staffId;

    private String organization;
    private String firstName;
    private String lastName;
    private String vatName;
    private String vatNumber;
    private String poNumber;
    private String folder;
    /**
     * Status is kept as a string here, whereas ExpenseModel stores its status as an Integer.
     */
    private String status;

    /**
     * Amount and discount are stored exactly as read; neither is computed from the line items in
     * this class.
     */
    private BigDecimal amount;
    private String currencyCode;
    private String language;

    private Date date;

    private String notes;
    private String terms;
    private BigDecimal discount;

    private String url;
    private String authUrl;

    private LinksModel links;
    private List<LineModel> lines;
    private AddressModel primaryAddress;
    private List<Integer> contactIds;

    public EstimateModel(Element cnode) {
        super(cnode);

        estimateId = getIntegerElement("estimate_id");
        number = getStringElement("number");
        clientId = getIntegerElement("client_id");
        staffId = getIntegerElement("staff_id");

        organization = getStringElement("organization");
        firstName = getStringElement("first_name");
        lastName = getStringElement("last_name");
        vatName = getStringElement("vat_name");
        vatNumber = getStringElement("vat_number");
        poNumber = getStringElement("po_number");
        folder = getStringElement("folder");
        status = getStringElement("status");

        amount = getBigDecimalElement("amount");
        currencyCode = getStringElement("currency_code");
        language = getStringElement("language");

        // date is read through the same time-date getter that ExpenseModel uses for its updated
        // field.
        date = getTimeDateElement("date");

        notes = getStringElement("notes");
        terms = getStringElement("terms");
        discount = getBigDecimalElement("discount");

        url = getStringElement("url");
        authUrl = getStringElement("auth_url");

        links = new LinksModel(getElementByTagName("links"));
        // Each line entry inside lines becomes a LineModel, in document order as the list helper
        // collects them.
        lines = getListOfModels("lines", "line", LineModel.class);
        // Only the primary address is read. As in ClientModel, the p_-prefixed tags are read from
        // the estimate element itself.
        primaryAddress = new AddressModel(cnode, unknownParams, AddressModel.AddressType.PRIMARY);
        // Contacts are kept only as ids, taking contact_id from each contact entry inside
        // contacts, rather than as full ContactModel objects the way ClientModel keeps them.
        contactIds = getIdsFromList("contacts", "contact", "contact_id");
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    /**
     * Part of ClientLinesHolder; returns the client_id value read at construction, which as a
     * boxed Integer may be null.
     */
    @Override
    public Integer getClientId() {
        return clientId;
    }

    /**
     * Part of ClientLinesHolder; returns the id list built in the constructor itself, not a copy.
     */
    @Override
    public List<Integer> getContactIds() {
        return contactIds;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Date getDate() {
        return date;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public Integer getEstimateId() {
        return estimateId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFolder() {
        return folder;
    }

    public String getLanguage() {
        return language;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public List<LineModel> getLines() {
        return lines;
    }

    public LinksModel getLinks() {
        return links;
    }

    public String getNotes() {
        return notes;
    }

    public String getNumber() {
        return number;
    }

    public String getOrganization() {
        return organization;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public AddressModel getPrimaryAddress() {
        return primaryAddress;
    }

    public Integer getStaffId() {
        return staffId;
    }

    public String getStatus() {
        return status;
    }

    public String getTerms() {
        return terms;
    }

    public String getUrl() {
        return url;
    }

    public String getVatName() {
        return vatName;
    }

    public String getVatNumber() {
        return vatNumber;
    }
}
