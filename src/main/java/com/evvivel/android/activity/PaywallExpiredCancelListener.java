/*
 * Cancel button for the expired-subscription paywall dialog. It only dismisses the dialog and
 * leaves the activity open.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class PaywallExpiredCancelListener implements DialogInterface.OnClickListener {
    final PaywallSubscriptionExpiredActivity activity;

    PaywallExpiredCancelListener(PaywallSubscriptionExpiredActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
