/*
 * Dialog button handler whose only effect is to dismiss the dialog it was clicked in.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class BaseCloseListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BaseCloseListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
