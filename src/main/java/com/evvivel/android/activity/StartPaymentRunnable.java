/*
 * Runnable whose only job is to call startPayment on the invoice detail activity when it runs.
 */
package com.evvivel.android.activity;

class StartPaymentRunnable implements Runnable {
    final InvoiceDetailActivity activity;

    StartPaymentRunnable(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startPayment();
    }
}
