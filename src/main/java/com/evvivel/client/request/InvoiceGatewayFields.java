/*
 * Sets name and type for an invoice gateway request, each call overwriting any earlier value.
 */
package com.evvivel.client.request;

public class InvoiceGatewayFields extends BaseRequest {
    public void setName(String name) {
        this.params.setName(name);
    }

    public void setType(String type) {
        this.params.setType(type);
    }
}
