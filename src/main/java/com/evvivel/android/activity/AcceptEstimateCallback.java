/*
 * Reports the result of accepting an estimate back to EstimateDetailActivity. Both paths first
 * close the progress dialog if it is still up. Success then shows a toast and refreshes the
 * estimate, and failure shows an error toast.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.evvivel.android.R;

import app.callback.ResultCallback;

class AcceptEstimateCallback implements ResultCallback {
    final EstimateDetailActivity activity;
    final ProgressDialog progressDialog;

    AcceptEstimateCallback(EstimateDetailActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess() {
        // The isShowing check keeps a dialog that is already closed from being dismissed again.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.accept_estimate_success), Toast.LENGTH_SHORT).show();
        activity.onAcceptFinished();
        // loadEstimate runs before showEstimate, so what is shown is the reloaded estimate.
        activity.loadEstimate();
        activity.showEstimate();
    }

    @Override
    public void onError(String error) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        activity.showToast(R.string.accept_estimate_failed, Toast.LENGTH_SHORT);
    }
}
