/*
 * Forwards a click on a custom menu item view to the project picker's onOptionsItemSelected,
 * passing the stored MenuItem, so the click is handled exactly like a normal menu selection.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class GenerateInvoiceProjectPickerMenuClickListener implements View.OnClickListener {
    GenerateInvoiceProjectPickerMenuClickListener(final GenerateInvoiceProjectPickerActivity activity,
            final MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }
    @Override
    public void onClick(final View v) {
        activity.onOptionsItemSelected(menuItem);
    }
    final GenerateInvoiceProjectPickerActivity activity;
    final MenuItem menuItem;
}
