/*
 * Builds the confirmation dialog for removing an expense's receipt, with titles and messages taken
 * from string resources. Its positive button leads to removal and its negative button only closes
 * the dialog.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.view.ActionDialog;
import com.evvivel.android.view.MessageDialog;

/**
 * Asks for confirmation before deleting the receipt.
 */
class ExpenseDetailDeleteReceiptListener implements ActionDialog.ActionItemListener {
    /**
     * Shared with both button listeners, which reach the activity through their owner.
     */
    final ExpenseDetailActivity activity;

    ExpenseDetailDeleteReceiptListener(ExpenseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);

        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(activity.getResources().getString(R.string.delete_receipt_dialog_title));
        dialog.setMessage(activity.getResources().getString(R.string.delete_receipt_dialog_msg));
        // Each button listener gets this object as owner, and the confirm listener uses its
        // activity field to remove the receipt.
        dialog.setPositiveButton(activity.getResources().getString(R.string.positive), new ExpenseDetailDeleteConfirmListener(this));
        dialog.setNegativeButton(activity.getResources().getString(R.string.negative), new ExpenseDetailCancelListener(this));
        dialog.show();
    }
}
