/*
 * Action item that lets the project detail activity handle the click, then starts its delete
 * confirmation.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog;

class ProjectDetailArchiveListener implements ActionDialog.ActionItemListener {

    final ProjectDetailActivity activity;

    ProjectDetailArchiveListener(ProjectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.confirmDelete();
    }
}
