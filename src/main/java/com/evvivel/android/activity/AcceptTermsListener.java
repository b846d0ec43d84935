/*
 * Handles the tap that accepts the bank-transfer terms: it records the click, saves a flag in the
 * default shared preferences, then closes the activity with an OK result.
 */
package com.evvivel.android.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class AcceptTermsListener implements View.OnClickListener {
	final FBPayACHTermsActivity activity;
	
	AcceptTermsListener(FBPayACHTermsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.trackClick(v);

		// User has accepted the terms. They shouldn't be shown again
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
		editor.putBoolean("paymentBankTransferTermsShown", true);
		// commit writes the flag synchronously, so it is stored before setResult and finish run.
		editor.commit();

		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
