package com.evvivel.android.payments;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled, warms the reader up again and clears contactDialog, which must be
 * non-null at that point.
 */
class AlertDialogCancelListener implements DialogInterface.OnCancelListener {

    final MobilePaymentsBaseActivity activity;

    AlertDialogCancelListener(MobilePaymentsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.warmUpReader();
        activity.contactDialog.dismiss();
        activity.contactDialog = null;
    }
}
