/*
 * Handles a tap on the add-project control by marking the tapped view pressed and then passing the
 * tap to the project picker.
 */
package com.evvivel.android.activity;

import android.view.View;

class AddProjectClickListener implements View.OnClickListener {
    final ProjectPickerActivity activity;

    AddProjectClickListener(ProjectPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        v.setPressed(true);
        activity.onAddProjectClicked();
    }
}
