/*
 * Button handler on the payment-success screen that dismisses its dialog and does nothing else to
 * the activity.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class PaymentSuccessDismissListener implements DialogInterface.OnClickListener {
    final PaymentSuccessBaseActivity activity;

    PaymentSuccessDismissListener(PaymentSuccessBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
