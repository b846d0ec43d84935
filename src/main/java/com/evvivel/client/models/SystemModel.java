/*
 * Reads the account-wide settings element: company, currency, profession, email-subject switch,
 * public identifier, days left and time-entry format come from direct children, plus three nested
 * parts. The address and api children become an AddressModel and a SystemApiModel only when
 * present, and DescriptionInfo reads five integer fields from the description_info child. Reads go
 * through the base getters, so each consumed child name leaves this model's unknown-parameter set.
 */
package com.evvivel.client.models;

import org.w3c.dom.Element;

import com.evvivel.client.xml.XmlUtils;

public class SystemModel extends BaseModel {
    private AddressModel address;
    private SystemApiModel api;
    private String companyName;
    private String currencyCode;
    private String profession;
    private DescriptionInfo descriptionInfo;
    private Integer daysLeft;
    private String timeEntryFormat;
    private Boolean emailSubjectEnabled;
    private String publicIdentifier;

    public SystemModel(Element xml) {
        super(xml);

        companyName = getStringElement("company_name");
        currencyCode = getStringElement("currency_code");
        profession = getStringElement("profession");
        emailSubjectEnabled = getBooleanElement("email_subject_enabled");
        publicIdentifier = getStringElement("public_identifier");

        Element addressElem = getElementByTagName("address");
        if (addressElem != null) {
            // Receives the address child element but this model's unknownParams set rather than
            // one built from the child; with no address child the field stays null.
            address = new AddressModel(addressElem, unknownParams, AddressModel.AddressType.POSTAL_CODE);
        }
        Element apiElem = getElementByTagName("api");
        if (apiElem != null) {
            // The one-argument constructor gives the api model its own unknown set taken from the
            // api child's children, so this model's set is untouched by it.
            api = new SystemApiModel(apiElem);
        }
        daysLeft = getIntegerElement("days_left");
        timeEntryFormat = getStringElement("time_entry_format");
        // Built from the whole system element, not its description_info child, so
        // DescriptionInfo's own unknown set starts with every system child; this model never reads
        // description_info itself, so that name stays in its own unknown set.
        descriptionInfo = new DescriptionInfo(xml);
    }

    public AddressModel getAddress() {
        return address;
    }

    public SystemApiModel getApi() {
        return api;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Integer getDaysLeft() {
        return daysLeft;
    }

    public DescriptionInfo getDescriptionInfo() {
        return descriptionInfo;
    }

    public Boolean getEmailSubjectEnabled() {
        return emailSubjectEnabled;
    }

    public String getProfession() {
        return profession;
    }

    public String getPublicIdentifier() {
        return publicIdentifier;
    }

    public String getTimeEntryFormat() {
        return timeEntryFormat;
    }

    public static class DescriptionInfo extends BaseModel {
        private Integer entryDate;
        private Integer notes;
        private Integer projectName;
        private Integer taskName;
        private Integer teamMember;

        public DescriptionInfo(Element xml) {
            super(xml);

            // The five values are read through XmlUtils directly instead of the base getters, so
            // no name is removed for them; only description_info leaves DescriptionInfo's set.
            final Element descriptionInfoXml = getElementByTagName("description_info");
            projectName = XmlUtils.getInteger(descriptionInfoXml, "project_name");
            taskName = XmlUtils.getInteger(descriptionInfoXml, "task_name");
            teamMember = XmlUtils.getInteger(descriptionInfoXml, "team_member");
            entryDate = XmlUtils.getInteger(descriptionInfoXml, "entry_date");
            notes = XmlUtils.getInteger(descriptionInfoXml, "notes");
        }

        public Integer getEntryDate() {
            return entryDate;
        }

        public Integer getNotes() {
            return notes;
        }

        public Integer getProjectName() {
            return projectName;
        }

        public Integer getTaskName() {
            return taskName;
        }

        public Integer getTeamMember() {
            return teamMember;
        }
    }
}
