/*
 * Builds address request parameters: each setter writes one key (city, country, postal_code,
 * province, street1) into the map inherited from BaseRequest.
 */
package com.evvivel.client.request;

public class AddressFields extends BaseRequest {
    /**
     * Calling a setter again replaces the earlier value stored under that key.
     */
    public void setCity(String city) {
        this.params.setCity(city);
    }

    public void setCountry(String country) {
        this.params.setCountry(country);
    }

    public void setPostalCode(String postalCode) {
        this.params.setPostalCode(postalCode);
    }

    public void setProvince(String province) {
        this.params.setProvince(province);
    }

    public void setStreet1(String street1) {
        this.params.setStreet1(street1);
    }
}
