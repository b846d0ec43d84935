/*
 * Action item that lets the expense detail activity handle the click, then opens the client picker
 * and waits for the chosen client under request code 2.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.view.View;

import com.evvivel.android.view.ActionDialog;

class ExpenseDetailClientClickListener implements ActionDialog.ActionItemListener {
    final ExpenseDetailActivity activity;

    ExpenseDetailClientClickListener(ExpenseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        Intent clientIntent = new Intent(activity, ClientPickerActivity.class);
        activity.startActivityForResult(clientIntent, 2);
    }
}
