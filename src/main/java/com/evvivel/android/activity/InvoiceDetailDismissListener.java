/*
 * Dialog button handler for the invoice detail screen that just dismisses the dialog, whatever
 * button index it receives.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class InvoiceDetailDismissListener implements DialogInterface.OnClickListener {
    final InvoiceDetailActivity activity;

    InvoiceDetailDismissListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
