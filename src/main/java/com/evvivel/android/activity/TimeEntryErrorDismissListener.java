/*
 * OK button of the time entry load error dialog. That dialog is built as not cancelable, so this
 * button is how it closes.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class TimeEntryErrorDismissListener implements DialogInterface.OnClickListener {
    final TimeEntryListLoadCallback owner;

    TimeEntryErrorDismissListener(TimeEntryListLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
