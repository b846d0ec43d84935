/*
 * Dialog button handler that dismisses the dialog and then calls save on the held AddLineDialog.
 */
package com.evvivel.android.view;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final AddLineDialog dialog;
    
    OkClickListener(AddLineDialog dialog) {
        this.dialog = dialog;
    }
    
    public void onClick(DialogInterface dialog2, int which) {
        dialog2.dismiss();
        dialog.save();
    }
}
