/*
 * Waits on the expense detail screen for sync to settle before continuing. Each false result,
 * meaning sync is no longer active, checks whether the expense now has an expense id; if it does,
 * the progress dialog closes, the given runnable runs on the UI thread, and the listener
 * unregisters.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;

import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.util.SyncRequester;

class ExpenseLoadListener implements ExpenseDetailActivity.ResultCallback {
    final ExpenseDetailActivity activity;
    final ProgressDialog dialog;
    final Runnable runnable;

    ExpenseLoadListener(ExpenseDetailActivity activity, final ProgressDialog dialog, Runnable runnable) {
        this.activity = activity;
        this.dialog = dialog;
        this.runnable = runnable;
    }
    
    @Override
    public void onResult(boolean result) {
        if (!result) {
            if (activity.expense.getExpenseId() != null) {
                dialog.dismiss();
                activity.runOnUiThread(runnable);
                activity.removeListener(this);
            } else if (activity.getAccount().canSync() && NetworkUtils.isNetworkAvailable(activity)) {
                SyncRequester.requestIncrementalSync();
            } else {
                dialog.dismiss();
                activity.removeListener(this);
            }
        }
    }
}
