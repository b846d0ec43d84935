package com.evvivel.client.request;

/**
 * Inherits client id, number, contact ids, lines and gateways from ExtendedInvoiceData.
 */
public class RecurringFields extends ExtendedInvoiceData {
    private AutobillFields autobill;

    public AutobillFields getAutobill() {
        return autobill;
    }
}
