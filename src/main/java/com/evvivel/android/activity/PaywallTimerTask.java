/*
 * Timer task that asks the paywall activity to verify the account, running on the timer's own
 * thread.
 */
package com.evvivel.android.activity;

import java.util.TimerTask;

class PaywallTimerTask extends TimerTask {
    final PaywallActivity activity;

    PaywallTimerTask(PaywallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.verifyAccount();
    }
}
