/*
 * Applies a loaded project to the time entry being edited. It sets the entry's project id to the
 * project's local id, stores the project and refreshes the views.
 */
package com.evvivel.android.activity;

import com.evvivel.android.model.Project;

import app.task.ApiTask;

class ProjectLoadCallback implements ApiTask.Callback2<Project> {
    final TimeEntryDetailActivity activity;

    ProjectLoadCallback(TimeEntryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiTask task, Project project) {
        activity.timeEntry.setProjectId(project.getLocalId());
        activity.project = project;
        activity.updateViews();
    }

    @Override
    public void onError(ApiTask task) {
        // Load failures are ignored.
    }
}
