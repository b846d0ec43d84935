/*
 * Dialog button handler that only closes the dialog; it calls nothing on the AddLineDialog it
 * holds, so nothing is saved.
 */
package com.evvivel.android.view;

import android.content.DialogInterface;

class AddLineCancelListener implements DialogInterface.OnClickListener {
    final AddLineDialog dialog;
    
    AddLineCancelListener(AddLineDialog dialog) {
        this.dialog = dialog;
    }
    
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
        }
    }
