/*
 * Button handler that only dismisses its dialog. The invoice send callback passed in is kept as
 * owner.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class SelectionDismissListener implements DialogInterface.OnClickListener {

    final InvoiceSendCallback owner;

    SelectionDismissListener(InvoiceSendCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
