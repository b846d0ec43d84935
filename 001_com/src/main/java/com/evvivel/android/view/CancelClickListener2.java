package com.evvivel.android.view;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
    final AddLineDialog dialog;
    
    CancelClickListener2(AddLineDialog dialog) {
        this.dialog = dialog;
    }
    
        /**
         * Cancel only dismisses the dialog, and nothing is saved.
         */
        public void onClick(DialogInterface dialog2, int which) {
            dialog2.dismiss();
        }
    }
