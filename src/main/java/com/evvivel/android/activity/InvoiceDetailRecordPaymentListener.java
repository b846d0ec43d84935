/*
 * Action-dialog item handler that passes the tapped view straight to the invoice detail activity's
 * record-payment handler and does nothing else.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog;

class InvoiceDetailRecordPaymentListener implements ActionDialog.ActionItemListener {
    final InvoiceDetailActivity activity;

    InvoiceDetailRecordPaymentListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onClickRecordPayment(view);
    }
}
