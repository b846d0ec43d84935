/*
 * Deferred task that has the invoice detail activity fetch the remote invoice when it runs.
 */
package com.evvivel.android.activity;

class InvoiceDetailRunnable implements Runnable {
    final InvoiceDetailActivity activity;

    InvoiceDetailRunnable(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fetchRemoteInvoice();
    }
}
