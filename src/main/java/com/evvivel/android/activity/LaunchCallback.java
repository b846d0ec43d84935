/*
 * Holds the launch activity and, when the result reports success, tells it to load its outstanding
 * tickers.
 */
package com.evvivel.android.activity;

import app.callback.ResultCallback;

class LaunchCallback implements ResultCallback {
    final LaunchActivity activity;

    LaunchCallback(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.loadOutstandingTickers();
    }

    @Override
    public void onError(String userMessage) {
        throw new UnsupportedOperationException();
    }
}
