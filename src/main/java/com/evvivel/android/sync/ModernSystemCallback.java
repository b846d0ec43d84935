/*
 * Receives the Me response that SyncErrorManager fetches once it has no stored errors left, and
 * opens the account-switch interstitial when the account's first role is on the modern system.
 * Failures are only logged.
 */
package com.evvivel.android.sync;

import android.app.Activity;
import android.content.Intent;

import app.http.client.MasterlockCallback;
import app.http.client.MasterlockException;

import com.evvivel.android.activity.AccountSwitchInterstitialActivity;
import com.evvivel.android.util.FreshLog;
import com.evvivel.services.entities.masterlock.Me;
import com.evvivel.services.entities.masterlock.Role;
import com.evvivel.services.http.MasterlockHttp;

class ModernSystemCallback implements MasterlockCallback<MasterlockHttp.MeResponse> {

    final SyncErrorManager owner;
    final Activity activity;

    ModernSystemCallback(SyncErrorManager owner, final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    private boolean isModernSystem(MasterlockHttp.MeResponse response) {
        boolean isModern = false;

        Me me = response.response;
        // A null response, null roles or an empty role array all count as not modern, and only the
        // first role is read.
        if (me != null && me.roles != null && me.roles.length > 0) {
            Role role = me.roles[0];
            isModern = role.modern_system;
        }

        return isModern;
    }

    @Override
    public void onSuccess(MasterlockHttp.MeResponse result) {
        if (isModernSystem(result)) {
            Intent intent = new Intent(activity, AccountSwitchInterstitialActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onFailure(MasterlockException error) {
        // Nothing is shown to the user on failure.
        FreshLog.logError(SyncErrorManager.TAG, "Error retrieving Me" + error);
    }
}
