/*
 * Carries one error to the UI thread: ClearStateErrorHandler.handle posts it with runOnUiThread,
 * so the dialog is built there.
 */
package com.evvivel.android.sync;

import android.app.Activity;

class ShowErrorRunnable implements Runnable {

    final SyncErrorManager.ClearStateErrorHandler handler;
    final Activity activity;
    final SyncError error;

    ShowErrorRunnable(SyncErrorManager.ClearStateErrorHandler handler, Activity activity, SyncError error) {
        this.handler = handler;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        handler.showErrorOnUi(activity, error);
    }
}
