/*
 * When the dialog creates a task, the task is first added to the project through the content
 * resolver and then shown on the edit screen.
 */
package com.evvivel.android.activity;

import com.evvivel.android.model.Task;
import com.evvivel.android.view.CreateTaskDialog;

class ProjectSelectionListener implements CreateTaskDialog.OnTaskCreatedListener {
    final ProjectEditActivity activity;

    ProjectSelectionListener(ProjectEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onTaskCreated(Task task) {
        activity.project.addTask(activity.getContentResolver(), task);
        activity.displayTask(task);
    }
}
