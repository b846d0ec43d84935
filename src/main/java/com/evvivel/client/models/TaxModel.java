/*
 * Holds one tax read from its element: ID, name, rate as BigDecimal, tax number as a string and a
 * compound switch, each child name removed from the unknown set as it is read.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;

import org.w3c.dom.Element;

public class TaxModel extends BaseModel {
    private Boolean compound;
    private String name;
    private String number;
    private BigDecimal rate;
    private Integer taxId;

    public TaxModel(Element xml) {
        super(xml);

        taxId = getIntegerElement("tax_id");
        name = getStringElement("name");
        rate = getBigDecimalElement("rate");
        number = getStringElement("number");
        compound = getBooleanElement("compound");
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public Integer getTaxId() {
        return taxId;
    }

    /**
     * Returns the Boolean wrapper from getBooleanElement rather than a primitive flag.
     */
    public Boolean isCompound() {
        return compound;
    }
}
