package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class DeleteListener implements ActionItemListener {
    final TimeEntryDetailActivity activity;

    DeleteListener(TimeEntryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.confirmDelete();
    }
}
