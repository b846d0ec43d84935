/*
 * Sends a click on a custom menu action view back to the activity's onOptionsItemSelected with the
 * menu item it was built for, so both paths share one handler.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class GenerateInvoiceFormatDetailMenuClickListener implements View.OnClickListener {
	final GenerateInvoiceFormatDetailActivity activity;
	final MenuItem menuItem;

	GenerateInvoiceFormatDetailMenuClickListener(GenerateInvoiceFormatDetailActivity activity, MenuItem menuItem) {
		this.activity = activity;
		this.menuItem = menuItem;
	}

	@Override
	public void onClick(View v) {
		activity.onOptionsItemSelected(menuItem);
	}
}
