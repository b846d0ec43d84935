package com.evvivel.android.activity;

import com.evvivel.android.model.Invoice;

import app.task.ApiTask;

/**
 * Fills the invoice number field from the server response, or from the local invoice on failure.
 */
class InvoiceEditCallback implements ApiTask.Callback<Invoice> {
    final InvoiceEditActivity activity;

    InvoiceEditCallback(InvoiceEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(ApiTask task, Invoice invoice) {
        // The server number is always stored, but it is shown only in an empty field, so typed
        // input is kept.
        activity.entityLabel = invoice.getNumber();
        // Show invoice number if no number was given
        if (activity.numberEdit.getText().length() == 0) {
            activity.numberEdit.setText(activity.entityLabel);
        }
    }

    @Override
    public void onFailure(ApiTask task) {
        if (activity.numberEdit.getText().length() == 0) {
            // Fall back to the number of the locally stored invoice
            activity.getInvoice().loadLines(activity.getContentResolver());
            activity.numberEdit.setText(activity.getInvoice().getNumber());
        }
    }
}
