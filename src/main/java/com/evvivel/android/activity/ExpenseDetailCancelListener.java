/*
 * Negative button of the delete-receipt confirmation. It only dismisses the dialog and makes no
 * call that removes the receipt.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class ExpenseDetailCancelListener implements DialogInterface.OnClickListener {
    final ExpenseDetailDeleteReceiptListener owner;

    ExpenseDetailCancelListener(ExpenseDetailDeleteReceiptListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
