/*
 * Calls the settings activity's refreshView whenever this Runnable is run.
 */
package com.evvivel.android.activity;

class SettingsRefreshTask implements Runnable {
	final SettingsActivity activity;
	
	SettingsRefreshTask(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshView();
	}
}
