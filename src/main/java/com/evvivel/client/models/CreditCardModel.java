/*
 * Reads a stored card from XML: the number and holder name as strings, and an expiration element
 * whose month and year children are parsed into Integers.
 */
package com.evvivel.client.models;

import org.w3c.dom.Element;

public class CreditCardModel extends BaseModel {

    private String number;
    private String name;
    private Integer expirationMonth;
    private Integer expirationYear;

    public CreditCardModel(Element cnode) {
        super(cnode);

        number = getStringElement("number");
        name = getStringElement("name");
        // The expiration element and both its month and year children must be present, and their
        // text must be a whole number, or construction throws. For example, <month>7</month> gives
        // 7.
        Element expiration = getElementByTagName("expiration");
        expirationMonth = new Integer(expiration.getElementsByTagName("month").item(0).getTextContent());
        expirationYear = new Integer(expiration.getElementsByTagName("year").item(0).getTextContent());
    }

    public Integer getExpirationMonth() {
        return expirationMonth;
    }

    public Integer getExpirationYear() {
        return expirationYear;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
