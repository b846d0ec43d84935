/*
 * Supplies the invoice-specific settings that EntitySyncBase works from: the column alias table,
 * the removed column, the client relation and the parent id column. No method keeps state, and
 * aliasColumns builds a new map on each call.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.client.request.InvoiceFields;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a local invoice row, with its lines, into the request that creates or updates it, as
 * EstimateLinesSync does for estimates.
 */
public class InvoiceCursorMapper extends EntitySyncBase<InvoiceFields> {
    /**
     * The resolver, the InvoiceFields request type and the InvoiceColumns set are passed to
     * EntitySyncBase.
     */
    public InvoiceCursorMapper(ContentResolver resolver) {
        super(resolver, InvoiceFields.class, EvvivelContract.InvoiceColumns.class);
    }

    @Override
    protected Map<String, String> aliasColumns() {
        // Server-computed and local-only columns are dropped; the number goes under its API name.
        Map<String, String> aliases = new HashMap<String, String>();
        aliases.put("invoice_number", "number");
        // Each null entry stands for a column left out of the request; staff_id is among them
        // here, whereas ExpenseCursorMapper sends a staff id.
        aliases.put("staff_id", null);
        aliases.put("url", null);
        aliases.put("folder", null);
        aliases.put("client_view", null);
        aliases.put("view", null);
        aliases.put("edit", null);
        aliases.put("estimate_id", null);
        aliases.put("recurring_id", null);
        aliases.put("amount", null);
        aliases.put("amount_outstanding", null);
        aliases.put("paid", null);
        aliases.put("status", null);
        aliases.put("updated", null);
        aliases.put("return_uri", null);
        aliases.put("paypal_business_selected", null);
        return aliases;
    }

    @Override
    protected String removedColumn() {
        // invoice_id is named both as the removed column and as the parent id column below.
        return "invoice_id";
    }

    @Override
    protected void addRelations() {
        // Only client_id is registered as a relation, against the client_id column of the client
        // table.
        addRelation(new RelationalCursorMapper.RelationSpec("client_id", EvvivelContract.Client.CONTENT_URI, "client_id"));
    }

    @Override
    protected String parentIdColumn() {
        return "invoice_id";
    }
}
