/*
 * Hides the invoice detail notification and records in preferences that the notice under the given
 * key has been shown, by storing true.
 */
package com.evvivel.android.activity;

class InvoiceDetailMarkShownRunnable implements Runnable {
    final InvoiceDetailActivity activity;
    final String                key;

    InvoiceDetailMarkShownRunnable(InvoiceDetailActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void run() {
        activity.notificationView.hide();
        activity.preferences.edit().putBoolean(key, true).apply();
    }

}
