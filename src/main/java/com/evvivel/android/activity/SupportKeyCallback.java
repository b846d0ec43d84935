/*
 * Callback for the support key request on the help screen that fills the support key view with
 * either the formatted pin or an unavailable message.
 */
package com.evvivel.android.activity;

import app.http.client.MasterlockCallback;
import app.http.client.MasterlockException;

import com.evvivel.android.R;
import com.evvivel.services.entities.masterlock.SupportKey;

class SupportKeyCallback implements MasterlockCallback<SupportKey> {
    final HelpActivity activity;

    SupportKeyCallback(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(SupportKey response) {
        String supportKey = response.pin;
        // A six-character pin is split with a dash, so 123456 becomes 123-456; pins of any other
        // length are shown unchanged.
        if (supportKey.length() == 6) {
            supportKey = supportKey.substring(0, 3) + "-" + supportKey.substring(3, 6);
        }
        supportKey = activity.getString(R.string.help_support_key, supportKey);
        activity.supportKeyView.setText(supportKey);
    }

    @Override
    public void onFailure(MasterlockException error) {
        String supportKey = activity.getString(R.string.help_support_key_unavailable);
        activity.supportKeyView.setText(supportKey);
    }
}
