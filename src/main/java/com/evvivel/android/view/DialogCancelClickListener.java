/*
 * Ignores the arguments the callback receives and cancels the MessageDialog it was built with,
 * firing that dialog's cancel handling.
 */
package com.evvivel.android.view;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final MessageDialog dialog;

    DialogCancelClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        this.dialog.cancel();
    }
}
