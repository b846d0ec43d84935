/*
 * Dialog button listener for the tax picker that only dismisses the dialog, whichever button was
 * pressed.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class TaxPickerDismissListener implements DialogInterface.OnClickListener {
    final TaxPickerActivity activity;

    TaxPickerDismissListener(TaxPickerActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
