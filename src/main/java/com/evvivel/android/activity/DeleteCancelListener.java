/*
 * Cancel button of the estimate delete dialog; it only closes the dialog, so the estimate is not
 * marked deleted.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final EstimateDetailActivity activity;

    DeleteCancelListener(EstimateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
