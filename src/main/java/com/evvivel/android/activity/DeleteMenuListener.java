/*
 * Estimate action-sheet item that runs the common click handling, then calls confirmDelete on
 * EstimateDetailActivity to ask before deleting.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class DeleteMenuListener implements ActionItemListener {
    final EstimateDetailActivity activity;

    DeleteMenuListener(EstimateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.confirmDelete();
    }
}
