/*
 * Handles the result of deleting the PayPal gateway. On completion it requests a sync, clears the
 * stored account and the email field, refreshes the menu and shows a toast, and an error shows a
 * toast only for a nonzero code.
 */
package com.evvivel.android.activity;

import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.util.SyncRequester;

import app.task.DeleteGatewayTask;

class PayPalRemoveListener implements DeleteGatewayTask.GatewayDeleteListener {
    final PayPalBoundActivity activity;

    PayPalRemoveListener(PayPalBoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        SyncRequester.requestIncrementalSync();
        activity.updateVisibility(true);
        // Cleared before invalidateOptionsMenu, so a menu rebuild that reads payPalAccount finds
        // null.
        activity.payPalAccount = null;
        activity.invalidateOptionsMenu();
        activity.emailInput.setText("");
        Toast.makeText(activity, activity.getString(R.string.paypal_email_removed),
                2).show();
        activity.onPayPalEmailChanged();
    }

    @Override
    public void onError(int code) {
        // A code of 0 produces no toast at all.
        if (code != 0) {
            activity.showToast(R.string.remove_paypal_email_fail_error, 2);
        }
    }
}
