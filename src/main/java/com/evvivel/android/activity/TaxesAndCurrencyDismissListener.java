/*
 * Dialog button handler for the taxes and currency screen that only dismisses the dialog, leaving
 * the activity untouched.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class TaxesAndCurrencyDismissListener implements DialogInterface.OnClickListener {
    final TaxesAndCurrencyActivity activity;

    TaxesAndCurrencyDismissListener(TaxesAndCurrencyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
