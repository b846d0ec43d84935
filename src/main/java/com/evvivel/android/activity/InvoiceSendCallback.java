/*
 * Handles the result of sending an invoice from the detail screen. On success it resets the
 * invoice's state, saves it locally, shows a success toast and refreshes the views. On failure it
 * reports the error and shows it in a message dialog. Both paths close the progress dialog last.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.MessageDialog;

import app.task.ApiTask;

class InvoiceSendCallback implements ApiTask.Callback {
    final InvoiceDetailActivity activity;
    final ProgressDialog progressDialog;

    InvoiceSendCallback(InvoiceDetailActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(ApiTask task, Object result) {
        // The state is reset before saving so that the stored record carries the reset state.
        activity.invoice.resetState();
        try {
            activity.invoice.save(activity.getContentResolver());
            Toast.makeText(
                    activity.getApplicationContext(),
                    activity.getString(R.string.send_by_snail_mail_success),
                    Toast.LENGTH_SHORT
            ).show();
        } catch (RemoteException e) {
            // A failed save is only logged: the toast is skipped, but the views still refresh and
            // the progress dialog still closes.
            FreshLog.logError(
                    activity.TAG,
                    "RemoteException when updateOrCreate called on invoice with _id: " + activity.invoice.getRecordId(),
                    e
            );
        } catch (OperationApplicationException e) {
            FreshLog.logError(
                    activity.TAG,
                    "OperationApplicationException when updateOrCreate called on invoice with _id: " + activity.invoice.getRecordId(),
                    e
            );
        }
        activity.refreshViews();
        
        // The isShowing check skips dismissing a dialog that is no longer on screen.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFailure(ApiTask task) {
        String message = task.getErrorMessage();
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the generic
        // failure text.
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.send_invoice_failed_message);
        }
        // The same message is both reported and shown in the dialog.
        activity.reportSendFailure(message);
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(activity.getString(R.string.send_invoice_failed));
        dialog.setMessage(message);
        dialog.setPositiveButton(activity.getString(R.string.OK), new SelectionDismissListener(this));
        dialog.show();

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
