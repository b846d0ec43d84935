/*
 * Action item that lets the client detail activity handle the click, then starts the project
 * editor for that client without waiting for a result.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.view.View;

import com.evvivel.android.view.ActionDialog;

class ClientDetailNewProjectListener implements ActionDialog.ActionItemListener {

    final ClientDetailActivity activity;

    ClientDetailNewProjectListener(ClientDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);

        Intent projectIntent = new Intent(activity, ProjectEditActivity.class);
        // Reads the activity's current client, so that client must be set before this runs.
        projectIntent.putExtra("extra_client_id", activity.client.getRowId());
        activity.startActivity(projectIntent);
    }
}
