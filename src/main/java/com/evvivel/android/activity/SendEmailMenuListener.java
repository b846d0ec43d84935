/*
 * Estimate action-sheet item that runs the common click handling, then calls sendDocument with
 * false, where the invoice variant passes true.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class SendEmailMenuListener implements ActionItemListener {
    final EstimateDetailActivity activity;

    SendEmailMenuListener(EstimateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.sendDocument(false);
    }
}
