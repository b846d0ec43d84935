/*
 * On any button press, asks the checkout activity to request the record-audio permission and then
 * closes the dialog.
 */
package com.evvivel.android.payments;

import android.content.DialogInterface;

class CheckoutDialogListener implements DialogInterface.OnClickListener {

    final CheckoutActivity activity;

    CheckoutDialogListener(CheckoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.requestRecordAudioPermission();
        dialog.dismiss();
    }
}
