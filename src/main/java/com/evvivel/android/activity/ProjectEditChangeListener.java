/*
 * After a task rate is saved in the rate dialog, the project edit screen rebuilds its task list;
 * the saved task is passed in but not read.
 */
package com.evvivel.android.activity;

import com.evvivel.android.model.Task;
import com.evvivel.android.view.EditTaskRateDialog;

class ProjectEditChangeListener implements EditTaskRateDialog.RateSavedListener {
    final ProjectEditActivity activity;

    ProjectEditChangeListener(ProjectEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onRateSaved(Task task) {
        activity.refreshTaskList();
    }
}
