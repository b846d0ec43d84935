/*
 * Cancel button on a TextEntryActivity dialog; it closes the dialog and leaves the activity and
 * its text open.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class TextEntryCancelListener implements DialogInterface.OnClickListener {
    final TextEntryActivity activity;

    TextEntryCancelListener(TextEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
