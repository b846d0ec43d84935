/*
 * Handles the results of loading a page of time entries. Success stores the page count and reloads
 * the list, while an error ends the loading state and shows a dialog.
 */
package com.evvivel.android.activity;

import com.evvivel.android.R;
import com.evvivel.android.view.MessageDialog;

import app.task.ListTimeEntriesTask;

class TimeEntryListLoadCallback implements ListTimeEntriesTask.TimeEntriesListener {

    final TimeEntryListActivity activity;

    TimeEntryListLoadCallback(TimeEntryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int totalPages) {
        // Cleared even when the activity is inactive, so a later error is shown even if it repeats
        // the previous one.
        activity.lastErrorMessage = null;
        // The page count, downloading flag and list change only while the activity is active.
        if(activity.isActive()) {
            activity.totalPages = totalPages;
            activity.isDownloading = false;
            activity.reloadEntries();
            activity.updateLoadingState();
            activity.showDownloading(false);
        }
    }

    @Override
    public void onError(String errorMsg) {
        // On error the downloading flag is reset whether or not the activity is active, so a later
        // scroll can request pages again.
        activity.isDownloading = false;
        activity.updateLoadingState();
        activity.showDownloading(false);

        // Show each distinct error only once in a row
        if(activity.isActive() && !errorMsg.equalsIgnoreCase(activity.lastErrorMessage)) {
            activity.lastErrorMessage = errorMsg;
            activity.reportError(errorMsg);
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setTitle(activity.getString(R.string.time_entry_error_title));
            dialog.setMessage(errorMsg);
            dialog.setCancelable(false);
            dialog.setPositiveButton(activity.getString(R.string.OK), new TimeEntryErrorDismissListener(this));
            dialog.show();
        }
    }
}
