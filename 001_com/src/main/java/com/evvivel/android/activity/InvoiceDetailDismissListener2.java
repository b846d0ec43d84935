package com.evvivel.android.activity;

import android.content.DialogInterface;

class InvoiceDetailDismissListener2 implements DialogInterface.OnClickListener {
    final InvoiceDetailActivity activity;

    InvoiceDetailDismissListener2(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only dismisses the dialog; the activity is held but not used here.
        dialog.dismiss();
    }
}
