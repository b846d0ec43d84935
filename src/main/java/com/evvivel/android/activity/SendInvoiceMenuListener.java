/*
 * Invoice action-sheet item that runs the common click handling, then calls sendDocument with
 * true; the estimate variant passes false.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class SendInvoiceMenuListener implements ActionItemListener {
    final InvoiceDetailActivity activity;

    SendInvoiceMenuListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.sendDocument(true);
    }
}
