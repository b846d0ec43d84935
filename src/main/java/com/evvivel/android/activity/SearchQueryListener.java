/*
 * Writes each search text change or submission into the list activity's searchQuery and reloads
 * its data. On each change the list fragment is first told whether to show its empty view, based
 * on whether any filter is active. Submitting also hides the keyboard.
 */
package com.evvivel.android.activity;

import android.widget.SearchView;

import com.evvivel.android.util.AppUtils;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final ListActivity activity;
    final SearchView searchView;

    SearchQueryListener(ListActivity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        activity.searchQuery = s;
        activity.listFragment.setShowEmptyOnLoad(activity.hasActiveFilter());
        activity.refreshData();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        activity.searchQuery = s;
        activity.refreshData();
        AppUtils.hideKeyboard(activity, searchView);
        return false;
    }
}
