/*
 * View click handler that sends taps to the text entry activity's onOptionsItemSelected with the
 * menu item fixed at construction.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class TextEntryMenuClickListener implements View.OnClickListener {
    final TextEntryActivity activity;
    final MenuItem item;

    TextEntryMenuClickListener(TextEntryActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        activity.onOptionsItemSelected(item);
    }
}
