package com.evvivel.client.request;

import java.util.List;

/**
 * The list is kept by reference and is not part of getParams.
 */
public class ClientFields extends BaseRequest {
    private List<ContactFields> contacts;

    public void setContacts(List<ContactFields> contacts) {
        this.contacts = contacts;
    }

    public List<ContactFields> getContacts() {
        return contacts;
    }
}
