package com.evvivel.android.activity;

import android.content.DialogInterface;

/**
 * Closes the invalid-selection dialog; the picker stays open for another choice.
 */
class InvalidSelectionOkListener implements DialogInterface.OnClickListener {
    final GenerateInvoiceProjectPickerActivity activity;

    InvalidSelectionOkListener(GenerateInvoiceProjectPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
