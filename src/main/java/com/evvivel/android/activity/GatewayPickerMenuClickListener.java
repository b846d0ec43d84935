/*
 * Passes a view click to GatewayPickerActivity.onOptionsItemSelected with the MenuItem stored at
 * construction, so the click acts like choosing that menu item.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class GatewayPickerMenuClickListener implements View.OnClickListener {
	final GatewayPickerActivity activity;
	final MenuItem item;

	GatewayPickerMenuClickListener(GatewayPickerActivity activity, MenuItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		activity.onOptionsItemSelected(item);
	}
}
