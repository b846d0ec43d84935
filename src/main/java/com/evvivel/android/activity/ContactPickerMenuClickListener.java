/*
 * Passes a view click to ContactPickerActivity.onOptionsItemSelected with the MenuItem stored at
 * construction, so the click acts like choosing that menu item.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class ContactPickerMenuClickListener implements View.OnClickListener {
	final ContactPickerActivity activity;
	final MenuItem item;

	ContactPickerMenuClickListener(ContactPickerActivity activity, MenuItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		activity.onOptionsItemSelected(item);
	}
}
