/*
 * OK button of the timer-already-running notice; it just closes the dialog.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class ProjectDetailAlreadyRunningDismissListener implements DialogInterface.OnClickListener {
    final ProjectDetailStartEntryListener owner;

    ProjectDetailAlreadyRunningDismissListener(ProjectDetailStartEntryListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Because of the null check, a call without a dialog does nothing.
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}
