/*
 * Discard button that closes the dialog, sets RESULT_CANCELED so the caller receives no entered
 * text, and finishes TextEntryActivity.
 */
package com.evvivel.android.activity;

import android.app.Activity;
import android.content.DialogInterface;

class TextEntryDiscardListener implements DialogInterface.OnClickListener {
    final TextEntryActivity activity;

    TextEntryDiscardListener(TextEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
