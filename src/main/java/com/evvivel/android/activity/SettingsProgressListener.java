/*
 * Waits for AppState to report a settings change, then closes the progress dialog and logs the
 * session out, in that order.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;

import com.evvivel.android.global.AppState;

class SettingsProgressListener implements AppState.SettingsListener {
    final BaseActivity activity;
    final ProgressDialog progressDialog;

    SettingsProgressListener(BaseActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSettingsChanged() {
        progressDialog.dismiss();
        activity.getSession().logout();
    }
}
