package com.evvivel.android.payments;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled, ends the flow and clears errorDialog, which must be non-null at
 * that point.
 */
class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {

    final MobilePaymentsBaseActivity activity;

    ProgressDialogCancelListener(MobilePaymentsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.done();
        activity.errorDialog.dismiss();
        activity.errorDialog = null;
    }
}
