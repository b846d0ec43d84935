package com.evvivel.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the expense amount and the tax label in step with the amount being typed.
 */
class NewExpenseAmountChangedListener implements TextWatcher {
    final NewExpenseActivity activity;

    NewExpenseAmountChangedListener(NewExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setAmount recalculates the tax amounts that the label shows.
        activity.expense.setAmount(activity.expenseAmountView.getExpenseAmount());
        activity.updateTaxLabel();
    }
}
