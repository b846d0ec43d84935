/*
 * Dialog click handler that closes the dialog and has the owning TaxesAndCurrencyActivity delete
 * the tax row for the stored view; the button index i is ignored.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;
import android.view.View;

class TaxesDismissListener implements DialogInterface.OnClickListener {
    final TaxesAndCurrencyActivity activity;
    /**
     * Passed unchanged to deleteTaxRow on click.
     */
    final View view;

    TaxesDismissListener(TaxesAndCurrencyActivity parent, View view) {
        this.activity = parent;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Dismisses first, then deletes the tax row of the dialog's view.
        dialogInterface.dismiss();
        activity.deleteTaxRow(view);
    }
}
