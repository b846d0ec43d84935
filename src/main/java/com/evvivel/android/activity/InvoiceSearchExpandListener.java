/*
 * Responds to the invoice list's search action view opening and closing. While search is open it
 * hides the add item. On close it drops the search query and filters, reloads the list and hides
 * the filter bar.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class InvoiceSearchExpandListener implements MenuItem.OnActionExpandListener {
	final InvoiceListActivity activity;

	InvoiceSearchExpandListener(InvoiceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		activity.searchQuery = null;
		activity.listFragment.setShowEmptyOnLoad(false);
		activity.clearFilters();
		activity.refreshData();
		activity.addMenuItem.setVisible(true);
		activity.filterBarView.setVisibility(View.GONE);
		// Returning true lets the collapse go ahead.
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true lets the expansion go ahead.
		activity.addMenuItem.setVisible(false);
		return true;
	}
}
