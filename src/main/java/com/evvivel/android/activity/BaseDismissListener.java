/*
 * Dialog button handler that dismisses the dialog and does nothing else, leaving the activity
 * open.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class BaseDismissListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BaseDismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
