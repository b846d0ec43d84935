package com.evvivel.android.view;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Keeps the text selection menu (cut, copy, paste) off the amount field, so only typed digits
 * reach it.
 */
class AmountActionModeCallback implements ActionMode.Callback {
    final ExpenseAmountView view;

    AmountActionModeCallback(ExpenseAmountView view) {
        this.view = view;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
