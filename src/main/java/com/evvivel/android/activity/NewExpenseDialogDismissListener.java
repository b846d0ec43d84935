/*
 * Dialog button handler reached through a receipt-delete action listener; clicking only dismisses
 * the dialog, so the receipt stays as it was.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class NewExpenseDialogDismissListener implements DialogInterface.OnClickListener {
    final ReceiptDeleteActionListener owner;

    NewExpenseDialogDismissListener(ReceiptDeleteActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
