/*
 * Action-sheet item for a time entry that runs the activity's shared click handling, then asks for
 * delete confirmation through confirmDelete.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class ConfirmDeleteMenuListener implements ActionItemListener {
    final TimeEntryDetailActivity activity;

    ConfirmDeleteMenuListener(TimeEntryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.confirmDelete();
    }
}
