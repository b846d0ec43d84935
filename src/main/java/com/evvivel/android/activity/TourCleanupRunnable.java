/*
 * Completes the tour's initial sync, then closes the shared progress dialog and clears the field
 * if a dialog is still set.
 */
package com.evvivel.android.activity;

class TourCleanupRunnable implements Runnable {
    final TourActivity activity;
    
    TourCleanupRunnable(TourActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.finishInitialSync();
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}
