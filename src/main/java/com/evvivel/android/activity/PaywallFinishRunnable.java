/*
 * Deferred task that closes the paywall activity when it runs.
 */
package com.evvivel.android.activity;

class PaywallFinishRunnable implements Runnable {
    final PaywallActivity activity;

    PaywallFinishRunnable(PaywallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
