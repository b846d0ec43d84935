package com.evvivel.android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.evvivel.android.R;

/**
 * The logout confirmation's yes: logs out behind a progress dialog, which the settings screen
 * closes once the logout is complete.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    LogoutConfirmListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage(activity.getString(R.string.logout_progress_message));
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
        activity.getAppState().execute(activity);
    }
}
