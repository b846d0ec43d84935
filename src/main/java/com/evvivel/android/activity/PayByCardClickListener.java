/*
 * Action-sheet item that sends the clicked view to onClickPayByCreditCard, skipping the
 * onActionItemClick step that other items run.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class PayByCardClickListener implements ActionItemListener {
    final InvoiceDetailActivity activity;

    PayByCardClickListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onClickPayByCreditCard(view);
    }
}
