/*
 * Profile request whose currency_code, name and profession go into its parameter map, while the
 * address is held as a separate AddressFields object with its own map, so this object's getParams
 * leaves those entries out.
 */
package com.evvivel.client.request;

public class ProfileFields extends BaseRequest {

    private AddressFields address;
    private ContactRequest contact;

    public void setCurrencyCode(String currencyCode) {
        this.params.setCurrencyCode(currencyCode);
    }

    public void setName(String name) {
        this.params.setName(name);
    }

    public void setProfession(String profession) {
        this.params.setProfession(profession);
    }

    public void setAddress(AddressFields address) {
        this.address = address;
    }

    public AddressFields getAddress() {
        return address;
    }

    public ContactRequest getContact() {
        return contact;
    }
}
