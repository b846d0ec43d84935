/*
 * Confirms a dialog on the client list. Any button press, since which is ignored, tells the
 * activity the dialog was confirmed and then closes it.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class ClientListDialogClickListener implements DialogInterface.OnClickListener {
    final ClientListActivity activity;

    ClientListDialogClickListener(ClientListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onDialogConfirmed();
        dialog.dismiss();
    }
}
