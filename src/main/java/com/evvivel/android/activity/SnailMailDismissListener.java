/*
 * Button handler for the invoice detail's snail-mail dialog. It just dismisses the dialog and has
 * no other effect on the activity.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class SnailMailDismissListener implements DialogInterface.OnClickListener {
    final InvoiceDetailActivity activity;

    SnailMailDismissListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
