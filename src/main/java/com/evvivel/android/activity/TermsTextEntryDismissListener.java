/*
 * Dialog button handler that closes the dialog and returns the text without copying the editor
 * into the terms or saving them.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class TermsTextEntryDismissListener implements DialogInterface.OnClickListener {
    final TermsTextEntryActivity activity;

    TermsTextEntryDismissListener(TermsTextEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.returnText();
    }
}
