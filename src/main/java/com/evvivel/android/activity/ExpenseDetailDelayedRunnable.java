/*
 * Deferred task that re-runs the expense detail activity's bindData when it is executed.
 */
package com.evvivel.android.activity;

class ExpenseDetailDelayedRunnable implements Runnable {
    final ExpenseDetailActivity activity;

    ExpenseDetailDelayedRunnable(ExpenseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bindData();
    }
}
