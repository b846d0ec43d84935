/*
 * API task callback that closes the given progress dialog when the task ends, whether it succeeds
 * or fails; on success it also refreshes the settings screen.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;

import app.task.ApiTask;

class UpgradeInfoCallback implements ApiTask.Callback {
	final SettingsActivity settingsActivity;
	final ProgressDialog dialog;

	UpgradeInfoCallback(SettingsActivity activity, ProgressDialog dialog) {
		this.settingsActivity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onSuccess(ApiTask task, Object result) {
		// The dialog may be null or already closed. Only success refreshes the view.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		settingsActivity.refreshView();
	}

	@Override
	public void onFailure(ApiTask task) {
		// The settings view is not refreshed here, so it keeps its state from before the request.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
