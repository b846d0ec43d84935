/*
 * Confirm handler reached through a receipt-delete action listener; it wipes the new expense
 * activity's receipt bytes, preview bytes and bitmap and marks the expense as receipt-less.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

// Clears the receipt data when confirmed in the dialog
class NewExpenseResetListener implements DialogInterface.OnClickListener {
    final ReceiptDeleteActionListener owner;

    NewExpenseResetListener(ReceiptDeleteActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clear expense state
        owner.activity.receiptBytes = null;
        owner.activity.previewBytes = null;
        owner.activity.receiptImage = null;
        owner.activity.expense.setHasReceipt(false);

        // The views are refreshed only after every receipt field is cleared, so they show the
        // empty state.
        owner.activity.updateReceiptViews();

        dialog.dismiss();
    }
}
