/*
 * Action sheet item for the estimate detail screen that hands each tap back to the activity it
 * holds, which does all the work.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class ConvertToInvoiceListener implements ActionItemListener {
    /**
     * Screen that receives every tap; it is used without a null check.
     */
    final EstimateDetailActivity activity;

    ConvertToInvoiceListener(EstimateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        // The activity handles the sheet click first, then convertIfAllowed runs.
        activity.onActionItemClick(view);
        activity.convertIfAllowed();
    }
}
