package com.evvivel.android.payments;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled, warms the reader up again and clears errorDialog, which must be
 * non-null at that point.
 */
class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {

    final MobilePaymentsBaseActivity activity;

    ProgressDialogCancelListener(MobilePaymentsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.warmUpReader();
        activity.errorDialog.dismiss();
        activity.errorDialog = null;
    }
}
