/*
 * Confirm button of the PayPal removal dialog: it closes the dialog, then starts
 * removePayPalAccount on the bound activity.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class PayPalRemoveConfirmListener implements DialogInterface.OnClickListener {
    final PayPalBoundActivity activity;

    PayPalRemoveConfirmListener(PayPalBoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.removePayPalAccount();
    }
}
