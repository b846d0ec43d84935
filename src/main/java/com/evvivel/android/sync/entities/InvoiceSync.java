/*
 * Sets up the shared linked-entity sync for invoices. Rows are keyed by the invoice_id server id
 * column, client, staff and estimate ids are registered as foreign keys against their tables, and
 * contacts are written to InvoiceContact rows linked back by invoice_id.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.client.models.AddressModel;
import com.evvivel.client.models.InvoiceModel;

/**
 * Writes pulled invoices with their lines and contacts, as EstimateSync does for estimates.
 */
public class InvoiceSync extends LinkedEntitySync<InvoiceModel> {
    public InvoiceSync(ContentResolver resolver) {
        // Unlike DefaultTermsSync and GatewaySync, a server id column is passed here.
        super(resolver, EvvivelContract.Invoice.CONTENT_URI, "invoice_id");
        mapForeignKey("client_id", EvvivelContract.Client.CONTENT_URI, "client_id");
        mapForeignKey("staff_id", EvvivelContract.Staff.CONTENT_URI, "staff_id");
        // estimate_id refers to rows that EstimateSync writes to the Estimate table.
        mapForeignKey("estimate_id", EvvivelContract.Estimate.CONTENT_URI, "estimate_id");
    }

    @Override
    protected Uri getContactUri() {
        return EvvivelContract.InvoiceContact.CONTENT_URI;
    }

    @Override
    protected void putPrimaryAddress(ContentValues values, InvoiceModel model) {
        // Only the primary address is stored, in the six p_ columns.
        AddressModel address = model.getPrimaryAddress();
        values.put("p_street1", address.getStreet1());
        values.put("p_street2", address.getStreet2());
        values.put("p_city", address.getCity());
        values.put("p_state", address.getState());
        values.put("p_country", address.getCountry());
        values.put("p_code", address.getCode());
    }

    @Override
    protected String getOwnerColumn() {
        // The invoice's owner is its client, linked by client_id on both sides.
        return "client_id";
    }

    @Override
    protected String getOwnerTargetColumn() {
        return "client_id";
    }

    @Override
    protected String getContactIdColumn() {
        return "contact_id";
    }

    @Override
    protected String getContactParentColumn() {
        // Invoice contact rows point back to their invoice through invoice_id.
        return "invoice_id";
    }

    @Override
    protected String getContactParentTargetColumn() {
        return "invoice_id";
    }
}
