package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.view.ActionDialog.ActionItemListener;
import com.evvivel.android.view.MessageDialog;

/**
 * Action sheet item that asks for confirmation before the receipt is reset.
 */
class ReceiptDeleteActionListener implements ActionItemListener {
    final NewExpenseActivity activity;

    ReceiptDeleteActionListener(NewExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        // The activity handles the sheet click before the dialog opens. Yes resets through
        // NewExpenseResetListener; no only dismisses.
        activity.onActionItemClick(view);
        MessageDialog dialog = new MessageDialog(activity);

        dialog.setTitle(activity.getResources().getString(R.string.delete_receipt_dialog_title));
        dialog.setMessage(activity.getResources().getString(R.string.delete_receipt_dialog_msg));
        dialog.setPositiveButton(activity.getResources().getString(R.string.positive), new NewExpenseResetListener(this));
        dialog.setNegativeButton(activity.getResources().getString(R.string.negative), new NewExpenseDialogDismissListener(this));
        dialog.show();
    }
}
