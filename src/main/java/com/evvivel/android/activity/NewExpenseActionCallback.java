/*
 * Result callback for the new expense screen that, on success, closes the activity's progress
 * dialog and refreshes the receipt views.
 */
package com.evvivel.android.activity;

import app.callback.ResultCallback;

class NewExpenseActionCallback implements ResultCallback {
    final NewExpenseActivity activity;

    NewExpenseActionCallback(NewExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // The progress dialog may be null when none was created.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        activity.updateReceiptViews();
    }

    @Override
    public void onError(String error) {
        throw new UnsupportedOperationException();
    }
}
