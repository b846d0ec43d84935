package com.evvivel.android.payments;

import android.content.Intent;
import android.os.CountDownTimer;

import com.evvivel.android.activity.SignatureActivity;

/**
 * Countdown that, when it finishes, closes the progress indicator and opens the signature screen.
 * The activity's paymentContext is passed along as the extra_payment_context intent extra. The
 * per-tick callback does nothing.
 */
class SignatureTimer extends CountDownTimer {

    final MobilePaymentsBaseActivity activity;

    SignatureTimer(MobilePaymentsBaseActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.dismissProgress();

        Intent intent = new Intent(activity, SignatureActivity.class);
        // paymentContext is read when the timer fires, not when it is created, so it carries the
        // activity's value at that moment.
        intent.putExtra("extra_payment_context", activity.paymentContext);
        activity.startActivity(intent);
    }
}
