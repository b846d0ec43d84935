/*
 * Cancel button for a PayPal dialog; it only closes the dialog and leaves the bound account
 * unchanged.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class PayPalCancelListener implements DialogInterface.OnClickListener {
    final PayPalBoundActivity activity;

    PayPalCancelListener(PayPalBoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
