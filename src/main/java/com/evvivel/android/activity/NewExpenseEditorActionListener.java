/*
 * Soft-keyboard action handler for the new expense screen that saves the expense when the Done
 * action fires.
 */
package com.evvivel.android.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NewExpenseEditorActionListener implements TextView.OnEditorActionListener {
    final NewExpenseActivity activity;

    NewExpenseEditorActionListener(NewExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.saveExpense();
        }
        // Returning false leaves the event unconsumed, so the text view's default Done handling
        // still runs.
        return false;
    }
}
