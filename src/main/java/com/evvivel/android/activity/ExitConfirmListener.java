/*
 * Exit confirmation button that closes the dialog first, then calls the activity's exit.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    ExitConfirmListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.exit();
    }
}
