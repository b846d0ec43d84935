/*
 * Dialog button listener that dismisses the dialog whichever button was pressed, leaving the
 * ListActivity it holds unchanged.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class DismissDialogListener3 implements DialogInterface.OnClickListener {
    final ListActivity listActivity;

    DismissDialogListener3(ListActivity listActivity) {
        this.listActivity = listActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
