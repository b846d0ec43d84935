/*
 * Completion handler for deleting payments on the owner's invoice detail activity. On success it
 * also reloads the invoice and refreshes its views, while on error it only reports the failure.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.evvivel.android.R;

import app.callback.ResultCallback;

/**
 * Dismiss progress dialog and notify user with Toast message
 */
class InvoiceDeletePaymentsCallback implements ResultCallback {

    final InvoiceDetailDeletePaymentsListener owner;
    final ProgressDialog                      dialog;

    InvoiceDeletePaymentsCallback(InvoiceDetailDeletePaymentsListener owner, ProgressDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        // The check makes dismissal run only while the dialog is still displayed.
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
        Toast.makeText(owner.activity, R.string.all_invoice_payments_deleted, Toast.LENGTH_SHORT).show();
        // The reload comes before the refresh, so the views are redrawn from the reloaded invoice.
        owner.activity.reloadInvoice();
        owner.activity.refreshViews();
    }

    @Override
    public void onError(String errorMsg) {
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
        owner.activity.showToast(R.string.error_while_deleting_payments, Toast.LENGTH_SHORT);
    }
}
