package com.evvivel.android.activity;

import android.content.DialogInterface;

class RunOnConfirmListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final Runnable runnable;

    RunOnConfirmListener(BaseActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null runnable just closes the dialog. Otherwise the runnable runs before the dialog is
        // dismissed.
        if (runnable != null) {
            runnable.run();
        }
        dialog.dismiss();
    }
}
