/*
 * Time-entry action-sheet item that runs the shared click handling, then opens the new editor
 * through openNewEditor on TimeEntryDetailActivity.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class TimeEntryNewEditorListener implements ActionItemListener {
    final TimeEntryDetailActivity activity;

    TimeEntryNewEditorListener(TimeEntryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.openNewEditor();
    }
}
