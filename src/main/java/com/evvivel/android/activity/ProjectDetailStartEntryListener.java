/*
 * Starts a new time entry for the shown project. If the session's timer is already running, it
 * only shows a notice instead.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.view.ActionDialog;
import com.evvivel.android.view.MessageDialog;

class ProjectDetailStartEntryListener implements ActionDialog.ActionItemListener {

    final ProjectDetailActivity activity;

    ProjectDetailStartEntryListener(ProjectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        // A running timer blocks a new entry. The dialog has a single OK button that closes it,
        // and nothing else happens.
        if(activity.getSession().getTimer().isRunning()) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setTitle(activity.getString(R.string.time_already_running_title));
            dialog.setMessage(activity.getString(R.string.time_already_running_msg));
            dialog.setPositiveButton(activity.getString(R.string.OK), new ProjectDetailAlreadyRunningDismissListener(this));
            dialog.show();
        } else {
            Intent timeIntent = new Intent(activity, TimeEntryEditActivity.class);
            // The editor receives the project's local id under this key and is started without
            // waiting for a result.
            timeIntent.putExtra("extra_project_id", activity.project.getLocalId());
            activity.startActivity(timeIntent);
        }
    }
}
