package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class InvoiceListener implements ActionItemListener {
    final TimeEntryDetailActivity activity;

    InvoiceListener(TimeEntryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onClickGenerateInvoice(view);
    }
}
