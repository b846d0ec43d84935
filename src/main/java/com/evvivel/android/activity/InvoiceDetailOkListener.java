/*
 * OK button handler for invoice detail dialogs. It only dismisses the dialog and changes nothing
 * on the activity.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class InvoiceDetailOkListener implements DialogInterface.OnClickListener {
    final InvoiceDetailActivity activity;

    InvoiceDetailOkListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
