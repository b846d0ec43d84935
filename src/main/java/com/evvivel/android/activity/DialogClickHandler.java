/*
 * Listens for a dialog button press and, for any button, passes a new ActivityFinishCallback
 * wrapping this handler to the app component reached through the stored callback's activity.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class DialogClickHandler implements DialogInterface.OnClickListener {
	final ConfirmPasswordResultCallback activity;
	
	DialogClickHandler(ConfirmPasswordResultCallback activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.activity.getAppComponent().execute(new ActivityFinishCallback(this));
	}
	
}
