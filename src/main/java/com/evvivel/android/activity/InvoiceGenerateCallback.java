/*
 * Handles the result of generating an invoice. Either way it first dismisses the activity's
 * progress dialog, which must be set before the task runs. Success opens the editor for a result;
 * an error shows a long toast.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Invoice;

import app.task.ApiTask;

/**
 * The generated invoice opens in the invoice editor, which returns its saved id; a failure shows
 * the server's message.
 */
class InvoiceGenerateCallback implements ApiTask.Callback2<Invoice> {
    final GenerateInvoiceFormatDetailActivity activity;

    InvoiceGenerateCallback(GenerateInvoiceFormatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiTask task, Invoice invoice) {
        activity.progressDialog.dismiss();
        Intent intent = new Intent(activity, InvoiceEditActivity.class);
        intent.putExtra("generate_invoice", invoice);
        // Request code 102 identifies this editor's result when it returns to the activity.
        activity.startActivityForResult(intent, 102);
    }

    @Override
    public void onError(ApiTask task) {
        activity.progressDialog.dismiss();
        String message = task.getErrorMessage();
        // Falls back to the generic failure text when the task has no error message.
        activity.showToast(message != null ? message : activity.getString(R.string.generate_invoice_failed),
                Toast.LENGTH_LONG);
    }
}
