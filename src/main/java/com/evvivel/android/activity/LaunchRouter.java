/*
 * Shows at most one launch prompt. It checks the activity's conditions against the given
 * preferences in a fixed priority: KYC reminder, reader-arrived toast, activation reminder, then
 * activation toast.
 */
package com.evvivel.android.activity;

import android.content.SharedPreferences;

class LaunchRouter implements Runnable {
	final LaunchActivity activity;
	final SharedPreferences prefs;
	
	LaunchRouter(LaunchActivity activity, SharedPreferences prefs) {
		this.activity = activity;
		this.prefs = prefs;
	}

	@Override
	public void run() {
		if (activity.isKycReminderDue(prefs)) {
			activity.showKycReminderToast();
		} else if (activity.isArrivedToastDue(prefs)) {
			activity.showReaderArrivedToast();
		} else if (activity.isActivationReminderDue(prefs)) {
			activity.showReaderActivationReminder();
		} else if (activity.isActivationToastDue(prefs)) {
			activity.showReaderActivationToast();
		}
	}
}
