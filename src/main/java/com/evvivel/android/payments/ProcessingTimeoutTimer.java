/*
 * Countdown that, once it runs out, shows the activity's progress dialog with the "please wait"
 * processing message. Nothing happens on each tick, and nothing happens at all unless the timer is
 * started, or if it is cancelled before it finishes.
 */
package com.evvivel.android.payments;

import android.os.CountDownTimer;

import com.evvivel.android.R;

class ProcessingTimeoutTimer extends CountDownTimer {

    final MobilePaymentsBaseActivity activity;

    ProcessingTimeoutTimer(MobilePaymentsBaseActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.showProgress(activity.getString(R.string.payment_processing_please_wait));
    }
}
