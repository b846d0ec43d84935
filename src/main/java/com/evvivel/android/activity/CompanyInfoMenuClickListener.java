/*
 * Forwards a click on the save item's action view to the activity's onOptionsItemSelected with the
 * stored item, so it takes the menu path.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class CompanyInfoMenuClickListener implements View.OnClickListener {

	final CompanyInfoActivity activity;
	final MenuItem item;

	CompanyInfoMenuClickListener(CompanyInfoActivity activity, MenuItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		this.activity.onOptionsItemSelected(this.item);
	}
}
