/*
 * Runnable that starts the invoice PDF download on InvoiceDetailActivity on whatever thread runs
 * it.
 */
package com.evvivel.android.activity;

class DownloadPdfRunnable implements Runnable {
    final InvoiceDetailActivity activity;

    DownloadPdfRunnable(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.downloadInvoicePdf();
    }
}
