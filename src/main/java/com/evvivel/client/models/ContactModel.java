/*
 * Reads a client contact from XML into plain fields: id, first and last name, email, two phone
 * numbers and a username. Each value comes from the snake-case tag of the same name. The getters
 * return the values unchanged, and the class adds no other state or validation.
 */
package com.evvivel.client.models;

import org.w3c.dom.Element;

public class ContactModel extends BaseModel {

    private Integer contactId;

    private String firstName;
    private String lastName;
    private String email;
    private String phone1;
    private String phone2;
    private String username;

    public ContactModel(Element cnode) {
        super(cnode);

        contactId = getIntegerElement("contact_id");
        firstName = getStringElement("first_name");
        lastName = getStringElement("last_name");
        email = getStringElement("email");
        phone1 = getStringElement("phone1");
        phone2 = getStringElement("phone2");
        username = getStringElement("username");
    }

    public Integer getContactId() {
        return contactId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getUsername() {
        return username;
    }
}
