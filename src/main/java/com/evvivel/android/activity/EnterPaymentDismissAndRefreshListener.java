/*
 * Dialog button handler for the payment-entry screen that closes the dialog and then has the
 * activity persist the payment.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class EnterPaymentDismissAndRefreshListener implements DialogInterface.OnClickListener {
    final EnterPaymentActivity activity;

    EnterPaymentDismissAndRefreshListener(EnterPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The save runs only after the dialog is dismissed.
        activity.persistPayment();
    }
}
