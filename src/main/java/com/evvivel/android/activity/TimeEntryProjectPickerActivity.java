/*
 * Replaces the picker's ending: instead of returning the project, a chosen or created project
 * chains into TaskPickerActivity with request code 2. When that returns OK, both ids go back to
 * the caller together. A create tap sets createdProject first, so the task picker learns which
 * path led to it.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.view.View;

import com.squareup.otto.Subscribe;

import app.state.ItemSelectedEvent;

/**
 * The project picker of a time entry: the picked project goes on to the task picker, and both
 * come back as project_id and task_id.
 */
public class TimeEntryProjectPickerActivity extends ProjectPickerActivity {

    /**
     * Set only on the create path and never reset, so a later pick in the same screen is still
     * reported as created.
     */
    private boolean createdProject;

    @Override
    View.OnClickListener getCreateListener() {
        return new TimeEntryProjectPickerClickListener(this);
    }

    @Override
    @Subscribe
    public void projectSelected(ItemSelectedEvent projectId) {
        super.projectSelected(projectId);
    }

    final void onActionButtonClick() {
        createdProject = true;
        onAddProjectClicked();
    }

    @Override
    void confirmSelection() {
        // With no project, for instance Done without a preselection, the picker closes with no
        // result.
        if (selectedProjectId == -1) {
            finish();
            return;
        }
        Intent intent = new Intent(this, TaskPickerActivity.class);
        intent.putExtra("project_id", selectedProjectId);
        TaskPickerActivity.EntryState state = createdProject ? TaskPickerActivity.EntryState.CREATED_PROJECT
                : TaskPickerActivity.EntryState.CHOSEN_PROJECT;
        intent.putExtra("entry_state", state.name());
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super still handles request 1, whose new project then passes through confirmSelection to
        // the task picker.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The task id comes back as "_id", or -1 when absent.
            setResult(RESULT_OK, new Intent().putExtra("project_id", selectedProjectId)
                    .putExtra("task_id", data.getIntExtra("_id", -1)));
            finish();
        }
    }
}
