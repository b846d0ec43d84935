/*
 * Forwards a click on the Done item's custom action view to the activity's onOptionsItemSelected,
 * because a menu item shown as an action view does not route its clicks there by itself.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class DoneMenuClickListener implements View.OnClickListener {
    final GenerateInvoiceFormatOptionsActivity activity;
    final MenuItem item;

    DoneMenuClickListener(GenerateInvoiceFormatOptionsActivity parent, MenuItem item) {
        this.activity = parent;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        activity.onOptionsItemSelected(item);
    }
}
