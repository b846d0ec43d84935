/*
 * On success it closes the edit screen's processing dialog, skipping the dismiss when no dialog is
 * set; an error throws UnsupportedOperationException.
 */
package com.evvivel.android.activity;

import app.core.data.callback.ResultCallback;

class ExpenseDismissCallback implements ResultCallback {
    final ExpenseEditActivity activity;
    
    ExpenseDismissCallback(ExpenseEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onError(String message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onSuccess() {
        if (activity.processingDialog != null) {
            activity.processingDialog.dismiss();
        }
    }
}
