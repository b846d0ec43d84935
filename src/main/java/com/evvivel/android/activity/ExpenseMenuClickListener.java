/*
 * Lets a plain view click act as a menu selection by passing the stored menu item to the expense
 * edit activity's options-item handler.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class ExpenseMenuClickListener implements View.OnClickListener {
    final ExpenseEditActivity activity;
    final MenuItem item;

    ExpenseMenuClickListener(ExpenseEditActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public void onClick(View v) {
        activity.onOptionsItemSelected(item);
    }
}
