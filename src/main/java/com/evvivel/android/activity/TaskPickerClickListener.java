/*
 * Passes the clicked view to the task picker's onViewClicked, then opens its create-task dialog,
 * in that order.
 */
package com.evvivel.android.activity;

import android.view.View;

class TaskPickerClickListener implements View.OnClickListener {
    final TaskPickerActivity activity;

    TaskPickerClickListener(TaskPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onViewClicked(v);
        activity.showCreateTaskDialog();
    }
}
