/*
 * Confirmation button that closes the dialog, then has the invoice detail activity ensure the
 * invoice is synced.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class InvoiceDetailConfirmListener implements DialogInterface.OnClickListener {
    final InvoiceDetailActivity activity;

    InvoiceDetailConfirmListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.ensureInvoiceSynced();
    }
}
