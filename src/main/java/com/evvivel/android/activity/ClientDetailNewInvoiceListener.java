/*
 * Action item that lets the client detail activity handle the click, then opens the invoice editor
 * for the current client and waits for its result.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.view.View;

import com.evvivel.android.view.ActionDialog;

class ClientDetailNewInvoiceListener implements ActionDialog.ActionItemListener {
    final ClientDetailActivity activity;

    ClientDetailNewInvoiceListener(ClientDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);

        Intent invoiceIntent = new Intent(activity, InvoiceEditActivity.class);
        // The editor receives the client's row id under this extra key, and request code 1
        // identifies the returned result.
        invoiceIntent.putExtra("extra_client_id", activity.client.getRowId());
        activity.startActivityForResult(invoiceIntent, 1);
    }
}
