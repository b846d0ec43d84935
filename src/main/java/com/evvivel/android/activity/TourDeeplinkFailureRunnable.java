/*
 * Shows the tour activity's alert with title, description and OK label taken from string
 * resources. Wrapping it in a Runnable lets a caller pass it to code that runs Runnables.
 */
package com.evvivel.android.activity;

import com.evvivel.android.R;

class TourDeeplinkFailureRunnable implements Runnable {
    final TourActivity activity;
    
    TourDeeplinkFailureRunnable(TourActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // Login through the e-mail deep link failed; tell the user
        activity.showAlert(
                activity.getResources().getString(R.string.login_email_deeplink_failed_title),
                activity.getResources().getString(R.string.login_email_deeplink_failed_description),
                activity.getResources().getString(R.string.OK)
        );
    }
}
