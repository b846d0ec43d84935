/*
 * Action item that lets the project detail activity handle the click, then calls its
 * generateInvoice method.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog;

class ProjectDetailClickListener implements ActionDialog.ActionItemListener {

    final ProjectDetailActivity activity;

    ProjectDetailClickListener(ProjectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.generateInvoice();
    }
}
