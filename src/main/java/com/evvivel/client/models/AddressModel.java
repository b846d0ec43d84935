/*
 * Reads one postal address out of an XML element and picks the tag names from the address type.
 * PRIMARY fields use a "p_" prefix, SECONDARY fields use "s_", and DEFAULT and POSTAL_CODE use no
 * prefix. POSTAL_CODE also reads its code from "postal_code" instead of "code". The
 * unknown-parameter set is passed to the base constructor along with the element.
 */
package com.evvivel.client.models;

import java.util.Set;

import org.w3c.dom.Element;

public class AddressModel extends BaseModel {

    public enum AddressType {
        DEFAULT, PRIMARY, SECONDARY, POSTAL_CODE
    }

    private String street1;
    private String street2;
    private String city;
    private String state;
    private String code;
    private String province;
    private String country;

    public AddressModel(Element cnode, Set<String> unknownParams, AddressType addressType) {
        super(cnode, unknownParams);

        String type;
        // Example: PRIMARY reads p_street1, p_city and p_code. POSTAL_CODE falls through to
        // default, so it reads street1 and city with the empty prefix.
        switch (addressType) {
            case PRIMARY:
                type = "p_";
                break;
            case SECONDARY:
                type = "s_";
                break;
            default:
                type = "";
        }

        street1 = getStringElement(type + "street1");
        street2 = getStringElement(type + "street2");
        city = getStringElement(type + "city");
        state = getStringElement(type + "state");
        // The code field is the only one that changes for POSTAL_CODE; every other field keeps the
        // empty prefix.
        if (addressType == AddressType.POSTAL_CODE) {
            code = getStringElement("postal_code");
        } else {
            code = getStringElement(type + "code");
        }
        province = getStringElement(type + "province");
        country = getStringElement(type + "country");
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getState() {
        return state;
    }

    public String getStreet1() {
        return street1;
    }

    public String getStreet2() {
        return street2;
    }
}
