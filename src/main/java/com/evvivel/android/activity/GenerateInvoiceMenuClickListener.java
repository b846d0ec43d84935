/*
 * Passes a view click to GenerateInvoiceActivity.onOptionsItemSelected with the MenuItem stored at
 * construction, so the click is handled exactly like choosing that menu item.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class GenerateInvoiceMenuClickListener implements View.OnClickListener {
	final GenerateInvoiceActivity activity;
	final MenuItem item;

	GenerateInvoiceMenuClickListener(GenerateInvoiceActivity activity, MenuItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		activity.onOptionsItemSelected(item);
	}
}
