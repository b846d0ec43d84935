package com.evvivel.client.request;

/**
 * items2 is held beside the inherited items and is not part of getParams.
 */
public class ExtendedInvoiceData extends EstimateFields {
    private InvoiceGatewayFields[] items2;

    public void setItems2(InvoiceGatewayFields[] items2)
    {
        this.items2=items2;
    }

    public InvoiceGatewayFields[] getItems2() {
        return items2;
    }
}
