/*
 * Positive button of the delete-receipt confirmation. It removes the receipt through the owner's
 * expense detail activity, then dismisses the dialog.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class ExpenseDetailDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ExpenseDetailDeleteReceiptListener owner;

    ExpenseDetailDeleteConfirmListener(ExpenseDetailDeleteReceiptListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.removeReceipt();
        dialog.dismiss();
    }
}
