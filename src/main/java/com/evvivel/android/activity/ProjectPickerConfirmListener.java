/*
 * Confirms the current selection in the project picker on any click of the view it is attached to.
 */
package com.evvivel.android.activity;

import android.view.View;

class ProjectPickerConfirmListener implements View.OnClickListener {
    final ProjectPickerActivity activity;

    ProjectPickerConfirmListener(ProjectPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.confirmSelection();
    }
}
