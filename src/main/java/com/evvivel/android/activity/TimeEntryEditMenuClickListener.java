/*
 * Forwards a click on a view to the time entry editor as a selection of the menu item captured at
 * construction, reusing its option handling.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class TimeEntryEditMenuClickListener implements View.OnClickListener {

    final TimeEntryEditActivity activity;
    final MenuItem              item;

    TimeEntryEditMenuClickListener(TimeEntryEditActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        activity.onOptionsItemSelected(item);
    }
}
