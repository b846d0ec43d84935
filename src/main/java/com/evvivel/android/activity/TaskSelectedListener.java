/*
 * When the dialog creates a task, saves it through the picker activity's content resolver first,
 * then finishes the picker with the task's row id as result.
 */
package com.evvivel.android.activity;

import com.evvivel.android.model.Task;
import com.evvivel.android.view.CreateTaskDialog;

class TaskSelectedListener implements CreateTaskDialog.OnTaskCreatedListener {
    final TaskPickerActivity activity;

    TaskSelectedListener(TaskPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskCreated(Task task) {
        activity.saveTask(activity.getContentResolver(), task);
        activity.finishWithResult(task.getRowId());
    }
}
