/*
 * Action-dialog item listener that passes the tapped view to the client detail activity's own
 * click handling, then has that activity ask to confirm deleting the client.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog;

class ClientDetailClickListener implements ActionDialog.ActionItemListener {

    final ClientDetailActivity activity;

    ClientDetailClickListener(ClientDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        // Click handling runs first, then the activity's confirmDelete step.
        activity.confirmDeleteClient();
    }
}
