/*
 * Applies a sync state change to the expense detail screen. It copies whether sync is active into
 * autoRefresh, reloads the expense once sync stops, and tells each registered result listener
 * whether sync is still active.
 */
package com.evvivel.android.activity;

import com.evvivel.android.model.Expense;

import app.state.SyncStateEvent;

class ExpenseDetailUpdater implements Runnable {
    final ExpenseDetailActivity activity;
    final SyncStateEvent result;
    
    ExpenseDetailUpdater(ExpenseDetailActivity activity, SyncStateEvent result) {
        this.activity = activity;
        this.result = result;
    }
    
    @Override
    public void run() {
        activity.autoRefresh = result.isActive();
        // The reload happens only after sync ends and only when an expense was already loaded, so
        // no expense is fetched here for the first time.
        if (!result.isActive() && activity.expense != null) {
            activity.expense = Expense.fetchById(activity.getContentResolver(), activity.expenseId);
        }

        if (activity.listeners != null) {
            for (ExpenseDetailActivity.ResultCallback callback : activity.listeners) {
                callback.onResult(result.isActive());
            }
        }
    }
}
