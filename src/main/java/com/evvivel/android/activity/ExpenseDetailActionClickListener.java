/*
 * Action item that lets the expense detail activity handle the click, then shows its delete-denied
 * dialog.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog;

class ExpenseDetailActionClickListener implements ActionDialog.ActionItemListener {

    final ExpenseDetailActivity activity;

    ExpenseDetailActionClickListener(ExpenseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.showDeleteDeniedDialog();
    }
}
