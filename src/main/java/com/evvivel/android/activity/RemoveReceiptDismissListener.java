/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed, leaving the
 * receipt as it is.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

/**
 * A simple (anonymous) listener to dismiss the dialog
 */
class RemoveReceiptDismissListener implements DialogInterface.OnClickListener {

    final ExpenseDetailDeleteReceiptListener owner;

    RemoveReceiptDismissListener(ExpenseDetailDeleteReceiptListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
