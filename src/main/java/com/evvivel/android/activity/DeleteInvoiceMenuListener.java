/*
 * Action-sheet item that passes the click to InvoiceDetailActivity's common handler, then shows
 * the invoice delete confirmation through confirmDeleteInvoice.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class DeleteInvoiceMenuListener implements ActionItemListener {
    final InvoiceDetailActivity activity;

    DeleteInvoiceMenuListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.confirmDeleteInvoice();
    }
}
