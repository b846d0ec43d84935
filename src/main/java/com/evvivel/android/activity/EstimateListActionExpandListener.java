/*
 * Keeps the estimate list's add button and filter bar in step with the search action view.
 * Expanding hides the add item, while collapsing resets the search, reloads the list and restores
 * the add item.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class EstimateListActionExpandListener implements MenuItem.OnActionExpandListener {
    final EstimateListActivity activity;

    EstimateListActionExpandListener(EstimateListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // The query and filters are cleared before refreshData, so the reload shows the unfiltered
        // list. Returning true lets the collapse go ahead.
        activity.searchQuery = null;
        activity.listFragment.setShowEmptyOnLoad(false);
        activity.clearFilters();
        activity.refreshData();
        activity.addMenuItem.setVisible(true);
        activity.filterBarView.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        activity.addMenuItem.setVisible(false);
        return true;
    }
}
