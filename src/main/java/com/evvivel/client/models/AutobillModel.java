/*
 * Holds automatic-billing settings read from XML: a gateway name string and a nested card element
 * parsed as a CreditCardModel.
 */
package com.evvivel.client.models;

import org.w3c.dom.Element;

public class AutobillModel extends BaseModel {

    private CreditCardModel card;
    private String gatewayName;

    public AutobillModel(Element cnode) {
        super(cnode);

        gatewayName = getStringElement("gateway_name");
        card = new CreditCardModel(getElementByTagName("card"));
    }

    public CreditCardModel getCard() {
        return card;
    }

    public String getGatewayName() {
        return gatewayName;
    }
}
