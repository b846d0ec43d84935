package com.evvivel.client.request;

/**
 * items2 is held beside the inherited items and is not part of getParams.
 */
public class ExtendedInvoiceData extends EstimateFields {
    private NameTypeRequest[] items2;

    public void setItems2(NameTypeRequest[] items2)
    {
        this.items2=items2;
    }

    public NameTypeRequest[] getItems2() {
        return items2;
    }
}
