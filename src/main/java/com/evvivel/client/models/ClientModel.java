/*
 * Builds a full client record from a client XML element in a single constructor pass. It reads
 * scalar contact and billing strings, an update time, nested links and notifications models, two
 * addresses and credit amounts. The primary and secondary addresses are both read from this same
 * client element and differ only by the p_ and s_ tag prefixes that AddressModel applies. Credits
 * and contacts become lists of models built from repeated child tags. Every getter returns its
 * stored field as is, so callers receive the very list objects the model holds.
 */
package com.evvivel.client.models;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class ClientModel extends BaseModel {

    private Integer clientId;

    private String firstName;
    private String lastName;
    private String organization;
    private String email;
    private String username;
    private String workPhone;
    private String homePhone;
    private String mobile;
    private String fax;
    private String language;
    private String currencyCode;
    private String url;
    private String authUrl;
    private String vatName;
    private String vatNumber;
    private String folder;

    private Date updated;

    private LinksModel links;
    private AddressModel primaryAddress;
    private AddressModel secondaryAddress;
    private String notes;

    private CurrencyModel credit;

    private List<CurrencyModel> credits;
    private List<ContactModel> contacts;

    private NotificationsModel notifications;

    public ClientModel(Element cnode) {
        super(cnode);

        clientId = getIntegerElement("client_id");
        firstName = getStringElement("first_name");
        lastName = getStringElement("last_name");
        organization = getStringElement("organization");
        email = getStringElement("email");
        username = getStringElement("username");
        workPhone = getStringElement("work_phone");
        homePhone = getStringElement("home_phone");
        mobile = getStringElement("mobile");
        fax = getStringElement("fax");
        language = getStringElement("language");
        currencyCode = getStringElement("currency_code");
        url = getStringElement("url");
        authUrl = getStringElement("auth_url");
        vatName = getStringElement("vat_name");
        vatNumber = getStringElement("vat_number");
        folder = getStringElement("folder");

        // updated is the only Date field here, and it is read through the time-date getter rather
        // than a day-only one.
        updated = getTimeDateElement("updated");

        links = new LinksModel(getElementByTagName("links"));
        // Passes the client element itself rather than a child, because the address tags sit
        // directly under the client with p_ and s_ prefixes. unknownParams is the field inherited
        // from the base.
        primaryAddress = new AddressModel(cnode, unknownParams, AddressModel.AddressType.PRIMARY);
        secondaryAddress = new AddressModel(cnode, unknownParams, AddressModel.AddressType.SECONDARY);
        notes = getStringElement("notes");

        // CurrencyModel reads the currency attribute and parses the element's text as a
        // BigDecimal. That text must therefore be a number; empty or non-numeric text throws
        // NumberFormatException.
        credit = new CurrencyModel(getElementByTagName("credit"));
        // Each credit entry inside credits becomes its own CurrencyModel; the contacts list is
        // built the same way from contact entries.
        credits = getListOfModels("credits", "credit", CurrencyModel.class);
        contacts = getListOfModels("contacts", "contact", ContactModel.class);

        notifications = new NotificationsModel(getElementByTagName("notifications"));
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public Integer getClientId() {
        return clientId;
    }

    public List<ContactModel> getContacts() {
        return contacts;
    }

    public CurrencyModel getCredit() {
        return credit;
    }

    public List<CurrencyModel> getCredits() {
        return credits;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getEmail() {
        return email;
    }

    public String getFax() {
        return fax;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFolder() {
        return folder;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getLanguage() {
        return language;
    }

    public String getLastName() {
        return lastName;
    }

    public LinksModel getLinks() {
        return links;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNotes() {
        return notes;
    }

    public NotificationsModel getNotifications() {
        return notifications;
    }

    public String getOrganization() {
        return organization;
    }

    public AddressModel getPrimaryAddress() {
        return primaryAddress;
    }

    public AddressModel getSecondaryAddress() {
        return secondaryAddress;
    }

    public Date getUpdated() {
        return updated;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getVatName() {
        return vatName;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public String getWorkPhone() {
        return workPhone;
    }
}
