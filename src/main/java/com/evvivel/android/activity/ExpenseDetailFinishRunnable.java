/*
 * Deletes the expense through the detail activity, then closes that activity.
 */
package com.evvivel.android.activity;

class ExpenseDetailFinishRunnable implements Runnable {
    final ExpenseDetailActivity activity;

    ExpenseDetailFinishRunnable(ExpenseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deleteExpense();
        activity.finish();
    }
}
