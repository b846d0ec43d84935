/*
 * Session task callback that loads the created session URL into the upgrade activity's WebView.
 */
package com.evvivel.android.activity;

import app.task.CreateSessionTask;

class UpgradeAccountUrlCallback implements CreateSessionTask.Callback2 {
    final UpgradeAccountActivity activity;

    UpgradeAccountUrlCallback(UpgradeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSessionCreated(String url) {
        activity.loadUrl(url);
    }
}
