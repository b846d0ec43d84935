package com.evvivel.client.request;

/**
 * Inherits client id, number, contact ids, lines and gateways from InvoiceFields.
 */
public class RecurringFields extends InvoiceFields {
    private AutobillFields autobill;

    public AutobillFields getAutobill() {
        return autobill;
    }
}
