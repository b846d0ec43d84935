/*
 * Waits for an invoice payment to show up after a sync. On each non-forced onComplete there are
 * three outcomes. If a pending payment exists, it dismisses progress, runs the runnable on the UI
 * thread and unregisters. If the session is offline or the network is down, it dismisses progress
 * and unregisters. Otherwise it requests another incremental sync and keeps waiting.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;

import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.util.SyncRequester;

class PaymentCompleteCallback implements InvoiceDetailActivity.InvoiceCallback {
    final InvoiceDetailActivity activity;
    final ProgressDialog progressDialog;
    final Runnable runnable;

    PaymentCompleteCallback(InvoiceDetailActivity activity, ProgressDialog progressDialog,
            Runnable runnable) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.runnable = runnable;
    }

    @Override
    public void onComplete(boolean force) {
        // Forced completions are ignored entirely.
        if (!force) {
            if (activity.invoice.getPendingPayment() != null) {
                progressDialog.dismiss();
                activity.runOnUiThread(runnable);
                activity.removeCallback(this);
            }
            else if (!activity.getSession().isOnline() ||
                    !NetworkUtils.isNetworkAvailable(activity)) {
                progressDialog.dismiss();
                activity.removeCallback(this);
            }
            else {
                // The callback stays registered, so the next completion checks the invoice again.
                SyncRequester.requestIncrementalSync();
            }
        }
    }
}
