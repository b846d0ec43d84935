/*
 * Represents one amount in one currency from a single element: the currency attribute plus the
 * element's whole text parsed as a BigDecimal.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;

import org.w3c.dom.Element;

public class CurrencyModel extends BaseModel {

    private String currency;
    private BigDecimal currencyValue;

    public CurrencyModel(Element cnode) {
        super(cnode);
        currency = cnode.getAttribute("currency");
        // getTextContent joins all nested text, so the element must hold only the number; "12.50"
        // gives 12.50 with scale 2.
        currencyValue = new BigDecimal(cnode.getTextContent());
    }


    public String getCurrency() {
        return currency;
    }

    public BigDecimal getCurrencyValue() {
        return currencyValue;
    }
}
