/*
 * Receives the outcome of the email send task for EmailEditorActivity. Both paths close and clear
 * its progress dialog, show a message and finish the activity, and only success saves the model
 * first.
 */
package com.evvivel.android.activity;

import android.widget.Toast;

import app.task.ApiTask;

import com.evvivel.android.R;

class EmailSentCallback implements ApiTask.Callback2<Void> {
    final EmailEditorActivity activity;

    EmailSentCallback(EmailEditorActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onSuccess(ApiTask apiTask, Void aVoid) {
        // The null check covers a dialog that was never shown or was already cleared, and nulling
        // the field stops a second dismiss.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        activity.saveModel();
        Toast.makeText(activity, activity.getString(R.string.email_sent_success), Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public void onError(ApiTask apiTask) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        int errorMessage;
        // The error text depends on whether the editor was sending an invoice or an estimate.
        if (activity.isInvoice) {
            errorMessage = R.string.email_send_invoice_error;
        } else {
            errorMessage = R.string.email_send_estimate_error;
        }
        activity.showToastResource(errorMessage, Toast.LENGTH_LONG);
        activity.finish();
    }
}
