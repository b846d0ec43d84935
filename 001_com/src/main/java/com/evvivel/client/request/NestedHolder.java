package com.evvivel.client.request;

/**
 * Inherits client id, number, ids and items from InvoiceDataHolder.
 */
public class NestedHolder extends InvoiceDataHolder {
    private LinkedRecord record;

    public LinkedRecord getRecord() {
        return record;
    }
}
