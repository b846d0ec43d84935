/*
 * Action-dialog item handler for the estimate detail screen that reports the tapped view to the
 * activity, then triggers the estimate action with false.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog;

class EstimateDetailClickListener implements ActionDialog.ActionItemListener {
    final EstimateDetailActivity activity;

    EstimateDetailClickListener(EstimateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onViewClicked(view);
        activity.onEstimateAction(false);
    }
}
