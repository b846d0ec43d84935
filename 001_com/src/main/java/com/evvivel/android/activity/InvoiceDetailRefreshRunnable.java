package com.evvivel.android.activity;

class InvoiceDetailRefreshRunnable implements Runnable {
    final InvoiceDetailActivity activity;

    InvoiceDetailRefreshRunnable(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Running this starts the payment flow on the invoice screen.
        activity.startPayment();
    }
}
