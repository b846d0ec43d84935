/*
 * Deletes the time entry through the activity, then finishes that activity, in that order.
 */
package com.evvivel.android.activity;

class DeleteEntryRunnable implements Runnable {
    final TimeEntryDetailActivity activity;

    DeleteEntryRunnable(TimeEntryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deleteEntry();
        activity.finish();
    }
}
