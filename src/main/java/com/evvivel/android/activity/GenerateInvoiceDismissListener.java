/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed, and leaves
 * the invoice generation activity and its state untouched.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class GenerateInvoiceDismissListener implements DialogInterface.OnClickListener {
    final GenerateInvoiceActivity activity;

    GenerateInvoiceDismissListener(GenerateInvoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
