/*
 * Runnable passed as the error dialog's callback; clears the failed object's local state flags,
 * then requests a full sync.
 */
package com.evvivel.android.sync;

import com.evvivel.android.util.SyncRequester;

class ClearStateRunnable implements Runnable {

    final SyncErrorManager.ClearStateErrorHandler handler;
    final SyncError error;

    ClearStateRunnable(SyncErrorManager.ClearStateErrorHandler handler, SyncError error) {
        this.handler = handler;
        this.error = error;
    }

    @Override
    public void run() {
        // Errors without an object URI, such as those built from an ApiException, leave nothing to
        // clear.
        if (error.getObjectUri() != null) {
            handler.clearStateFlags(error.getObjectUri());
            SyncRequester.requestFullSync();
        }
    }
}
