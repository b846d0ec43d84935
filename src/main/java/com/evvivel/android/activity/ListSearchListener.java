/*
 * Hides the add menu item while the search action view is open. On collapse it clears the filters,
 * turns off the empty view on load, reloads the data and shows the add item again.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;

class ListSearchListener implements MenuItem.OnActionExpandListener {
	final ListActivity activity;

	ListSearchListener(ListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		activity.clearFilters();
		activity.listFragment.setShowEmptyOnLoad(false);
		activity.refreshData();
		activity.addMenuItem.setVisible(true);
		return true; // Return true to collapse action view
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		activity.addMenuItem.setVisible(false);
		return true;
	}
}
