/*
 * Confirm button of the estimate delete dialog: it marks the estimate deleted, closes the dialog
 * and finishes the activity.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final EstimateDetailActivity activity;

    DeleteConfirmListener(EstimateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // markDeleted runs before finish, so the change is made while the activity is still live.
        activity.markDeleted();
        dialog.dismiss();
        activity.finish();
    }
}
