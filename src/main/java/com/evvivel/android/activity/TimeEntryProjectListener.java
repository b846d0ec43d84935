/*
 * Time-entry action-sheet item that runs the shared click handling, then opens the project editor
 * through openProjectEditor.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class TimeEntryProjectListener implements ActionItemListener {
    final TimeEntryDetailActivity activity;

    TimeEntryProjectListener(TimeEntryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.openProjectEditor();
    }
}
