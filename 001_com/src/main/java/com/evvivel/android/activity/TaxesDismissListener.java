package com.evvivel.android.activity;

import android.content.DialogInterface;
import android.view.View;

class TaxesDismissListener implements DialogInterface.OnClickListener {
    final TaxesAndCurrencyActivity activity;
    final View view;

    TaxesDismissListener(TaxesAndCurrencyActivity parent, View view) {
        this.activity = parent;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Dismisses first, then passes the dialog's view to TaxesAndCurrencyActivity through
        // access$2900.
        dialogInterface.dismiss();
        TaxesAndCurrencyActivity.access$2900(activity, view);
    }
}
