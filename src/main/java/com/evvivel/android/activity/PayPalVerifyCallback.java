/*
 * Receives the result of creating the PayPal gateway for the given email. Both paths first dismiss
 * the progress dialog when one was supplied. Success requests a sync, shows the email, hides the
 * keyboard, shows a toast and notifies the activity. Failure picks an error message by code, then
 * shows it through the activity and again in a MessageDialog.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.SyncRequester;
import com.evvivel.android.view.MessageDialog;

import app.task.GatewayCreateTask;

class PayPalVerifyCallback implements GatewayCreateTask.Callback2 {
    final PayPalBoundActivity activity;
    final ProgressDialog progressDialog;
    final String email;

    PayPalVerifyCallback(PayPalBoundActivity activity, ProgressDialog progressDialog, String email) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.email = email;
    }

    @Override
    public void onComplete() {
        // The progress dialog may be null, so both callbacks check before dismissing it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        SyncRequester.requestIncrementalSync();
        activity.showPayPalEmail(email);
        AppUtils.hideKeyboard(activity, activity.emailInput);
        Toast.makeText(activity, activity.getString(R.string.paypal_email_verified),
                2).show();
        activity.onPayPalEmailChanged();
    }

    @Override
    public void onError(int code) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        String message;
        // Only code 50050 selects the verification-failed text; every other code, 0 included, gets
        // the generic gateway error.
        if (code == 50050) {
            message = activity.getString(R.string.email_verification_failed_error);
        }
        else {
            message = activity.getString(R.string.gateway_create_other_error);
        }
        activity.showErrorMessage(message);
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(activity.getString(R.string.paypal_verification_failure));
        dialog.setMessage(message);
        // The OK button only closes the dialog.
        dialog.setPositiveButton(activity.getString(R.string.OK), new VerifyErrorDismissListener(this));
        dialog.show();
    }
}
