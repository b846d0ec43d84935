/*
 * Dialog button handler that has the expired-subscription paywall activity send its support email.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class PaywallExpiredOkListener implements DialogInterface.OnClickListener {
    /**
     * The listener acts on this activity; the dialog it closes is the one passed to onClick.
     */
    final PaywallSubscriptionExpiredActivity activity;

    PaywallExpiredOkListener(PaywallSubscriptionExpiredActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs the activity's positive action first, then dismisses the dialog.
        activity.sendSupportEmail();
        dialog.dismiss();
    }
}
