/*
 * Reacts to a client-detail data operation: success makes the detail activity reload its
 * outstanding tickers, while an error throws UnsupportedOperationException.
 */
package com.evvivel.android.activity;

import app.core.data.callback.ResultCallback;

class ClientDetailCallback implements ResultCallback {
    final ClientDetailActivity activity;

    ClientDetailCallback(ClientDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onError(String message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onSuccess() {
        activity.loadOutstandingTickers();
    }
}
