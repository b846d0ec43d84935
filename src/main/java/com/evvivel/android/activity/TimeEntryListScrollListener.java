/*
 * Loads time entries page by page. When the scroll state changes while the last row is visible, it
 * asks the list activity for the next page.
 */
package com.evvivel.android.activity;

import android.widget.AbsListView;

import com.evvivel.android.util.FreshLog;

class TimeEntryListScrollListener implements AbsListView.OnScrollListener {
    final TimeEntryListActivity activity;

    TimeEntryListScrollListener(TimeEntryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load the next page once the last row is visible
        if(view.getLastVisiblePosition() == view.getCount() - 1) {
            // Skipped while a download is running or once currentPage reaches totalPages. For
            // example, page 3 of 5 requests page 4.
            if(!activity.isDownloading && activity.currentPage < activity.totalPages) {
                FreshLog.logVerbose("Downloading " + ( activity.currentPage + 1 ) + " page");
                activity.downloadPage(activity.currentPage + 1);
            }
        }
    }

    /**
     * Left empty because paging reacts only to scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
