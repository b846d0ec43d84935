/*
 * Action-sheet item that runs InvoiceDetailActivity's common click handling, then opens the
 * reminder dialog through showReminderDialog.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class InvoiceActionMenuListener implements ActionItemListener {
    final InvoiceDetailActivity activity;

    InvoiceActionMenuListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.showReminderDialog();
    }
}
