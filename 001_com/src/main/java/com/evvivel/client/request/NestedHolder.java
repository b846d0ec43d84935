package com.evvivel.client.request;

/**
 * Inherits client id, number, ids, items and gateways from ExtendedInvoiceData.
 */
public class NestedHolder extends ExtendedInvoiceData {
    private AutobillFields record;

    public AutobillFields getRecord() {
        return record;
    }
}
