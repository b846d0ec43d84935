/*
 * When run, deletes the invoice through the detail activity and then finishes that activity, in
 * that order.
 */
package com.evvivel.android.activity;

class InvoiceDetailFinisher implements Runnable {
    final InvoiceDetailActivity activity;

    InvoiceDetailFinisher(InvoiceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.deleteInvoice();
        activity.finish();
    }
}
