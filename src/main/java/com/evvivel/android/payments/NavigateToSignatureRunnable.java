/*
 * Runnable that closes the activity's progress indicator and then opens the demo signature screen.
 */
package com.evvivel.android.payments;

import android.content.Intent;

import com.evvivel.android.activity.DemoSignatureActivity;

class NavigateToSignatureRunnable implements Runnable {

    final DemoCheckoutActivity activity;

    NavigateToSignatureRunnable(DemoCheckoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissProgress();
        activity.startActivity(new Intent(activity, DemoSignatureActivity.class));
    }
}
