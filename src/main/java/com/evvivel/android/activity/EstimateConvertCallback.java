/*
 * Receives the server id looked up for the detail activity's estimate, stores it on the estimate,
 * and starts a PDF task for that estimate whose progress shows in the given dialog.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;

import com.evvivel.android.model.Estimate;
import com.evvivel.android.util.ServerIdLookup;

import app.task.EstimatePdfTask;

class EstimateConvertCallback implements ServerIdLookup.ServerIdListener {
    final EstimateDetailActivity activity;
    final ProgressDialog dialog;

    EstimateConvertCallback(EstimateDetailActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onServerId(Integer serverId) {
        // The id is set before the task starts, so the task sees the estimate with its server id.
        activity.estimate.setServerId(serverId);
        InvoiceEstimateBaseDetailActivity.ProgressDialogCallback callback = activity.new ProgressDialogCallback();
        callback.setProgressDialog(dialog);
        new EstimatePdfTask(activity, callback).execute(new Estimate[]{activity.estimate});
    }
}
