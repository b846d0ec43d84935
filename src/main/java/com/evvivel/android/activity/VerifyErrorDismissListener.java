/*
 * OK button of the PayPal verification-error dialog. It closes the dialog when one is passed and
 * ignores a null dialog.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class VerifyErrorDismissListener implements DialogInterface.OnClickListener {
    final PayPalVerifyCallback activity;

    VerifyErrorDismissListener(PayPalVerifyCallback activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
