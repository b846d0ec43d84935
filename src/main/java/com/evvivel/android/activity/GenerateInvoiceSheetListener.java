/*
 * Action sheet item whose tap goes straight to the time entry activity's invoice generation
 * handler, the same way GenerateInvoiceMenuListener forwards it.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class GenerateInvoiceSheetListener implements ActionItemListener {
    final TimeEntryDetailActivity activity;

    GenerateInvoiceSheetListener(TimeEntryDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * The tapped view is passed on unchanged.
     */
    @Override
    public void onItemClick(View view) {
        // Forwards to onClickGenerateInvoice without calling onActionItemClick first.
        activity.onClickGenerateInvoice(view);
    }
}
