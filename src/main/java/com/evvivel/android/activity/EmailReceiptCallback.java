/*
 * Result of sending an emailed payment receipt. Success hides progress, shows a toast, closes the
 * email dialog and notifies the activity, while failure shows the email error.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.evvivel.android.R;

import app.http.client.PaymentCallback;
import app.http.client.PaymentException;

class EmailReceiptCallback implements PaymentCallback<String> {
    final PaymentSuccessBaseActivity activity;
    final DialogInterface dialog;

    EmailReceiptCallback(PaymentSuccessBaseActivity activity, DialogInterface dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String unused) {
        activity.hideProgress();
        Toast.makeText(activity, R.string.email_receipt_success, Toast.LENGTH_LONG).show();
        // Only this path closes the email dialog; on failure the dialog stays open.
        dialog.dismiss();
        activity.onReceiptSent();
    }

    @Override
    public void onFailure(PaymentException error) {
        // The PaymentException is not inspected, so every failure shows the same email error.
        activity.showEmailError();
    }
}
