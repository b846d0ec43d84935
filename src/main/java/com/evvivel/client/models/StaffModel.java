/*
 * Reads one staff member from its element: identity, contact details, pay rate, login history,
 * notes and the IDs of assigned projects. It then hands the same element and its remaining
 * unknown-parameter set to AddressModel for the address fields. Every value comes from a child of
 * the staff element itself, and each read removes that child's name from the set.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class StaffModel extends BaseModel {
    private AddressModel address;
    private String businessPhone;
    private String email;
    private String fax;
    private String firstName;
    private String homePhone;
    private Date lastLogin;
    private String lastName;
    private String mobilePhone;
    private String notes;
    private Integer numberOfLogins;
    private Date signupDate;
    private Integer staffId;
    private BigDecimal rate;
    private List<Integer> projectIds;
    private String username;

    public StaffModel(Element xml) {
        super(xml);

        staffId = getIntegerElement("staff_id");
        username = getStringElement("username");
        firstName = getStringElement("first_name");
        lastName = getStringElement("last_name");
        email = getStringElement("email");
        businessPhone = getStringElement("business_phone");
        mobilePhone = getStringElement("mobile_phone");
        homePhone = getStringElement("home_phone");
        fax = getStringElement("fax");
        // Rate is held as BigDecimal rather than a floating-point type.
        rate = getBigDecimalElement("rate");
        // Both login and signup go through the time-date reader, unlike the day-date reader
        // TimeEntryModel uses for its date.
        lastLogin = getTimeDateElement("last_login");
        numberOfLogins = getIntegerElement("number_of_logins");
        signupDate = getTimeDateElement("signup_date");
        notes = getStringElement("notes");
        // Only the projects container name is removed from the unknown set; the project_id entries
        // inside it come back as integers.
        projectIds = getListOfIntegers("projects", "project_id");

        // Runs last and receives this model's own unknownParams, not a copy, so the address
        // parsing sees only names not consumed above; the address fields are looked up on the
        // staff element, not on a child of it.
        address = new AddressModel(xml, unknownParams, AddressModel.AddressType.DEFAULT);
    }

    public AddressModel getAddress() {
        return address;
    }

    public String getBusinessPhone() {
        return businessPhone;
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

    public String getHomePhone() {
        return homePhone;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getNotes() {
        return notes;
    }

    public Integer getNumberOfLogins() {
        return numberOfLogins;
    }

    public List<Integer> getProjectIds() {
        return projectIds;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public Date getSignupDate() {
        return signupDate;
    }

    public Integer getStaffId() {
        return staffId;
    }

    public String getUsername() {
        return username;
    }
}
