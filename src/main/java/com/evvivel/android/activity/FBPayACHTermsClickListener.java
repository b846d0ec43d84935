/*
 * Handles a click on the ACH terms view by first passing it to the owning activity's
 * onTermsClicked, then opening the ACH terms address in a browser.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.util.AppUtils;

import common.billing.status.AppConstants;

class FBPayACHTermsClickListener implements View.OnClickListener {
	final FBPayACHTermsActivity activity;

	FBPayACHTermsClickListener(FBPayACHTermsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onTermsClicked(v);
		AppUtils.openInBrowser(AppConstants.ACH_TERMS_URL, activity);
	}
}
