package com.evvivel.client.request;

/**
 * gateways is held beside the inherited lines and is not part of getParams.
 */
public class InvoiceFields extends EstimateFields {
    private InvoiceGatewayFields[] gateways;

    public void setGateways(InvoiceGatewayFields[] gateways)
    {
        this.gateways=gateways;
    }

    public InvoiceGatewayFields[] getGateways() {
        return gateways;
    }
}
