/*
 * Dialog button that starts deleting all payments of the detail activity's invoice. A progress
 * dialog stays up until InvoiceDeletePaymentsCallback dismisses it.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.evvivel.android.R;

import app.callback.ResultCallback;
import app.task.DeletePaymentsTask;

/**
 * Show ProgressDialog and trigger task to delete all payments of the invoice.
 */
class InvoiceDetailDeletePaymentsListener implements DialogInterface.OnClickListener {
    final InvoiceDetailActivity activity;

    InvoiceDetailDeletePaymentsListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ProgressDialog progressDialog = new ProgressDialog(activity);
        // Neither back nor an outside touch can close the progress dialog, so only the callback
        // removes it, on success or on error.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(activity.getString(R.string.deleting_payments));
        progressDialog.show();
        ResultCallback callback = new InvoiceDeletePaymentsCallback( this, progressDialog );
        // The task gets the activity's content resolver and the invoice id as its single argument.
        new DeletePaymentsTask(callback, activity.getContentResolver()).execute(new Integer[]{activity.invoice.getInvoiceId()});
    }
}
