/*
 * Forwards a click on a view to the billing-method activity as a selection of the menu item
 * captured at construction, so the view behaves like that option.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class BillingMethodMenuClickListener implements View.OnClickListener {
    final BillingMethodActivity activity;
    final MenuItem              item;

    BillingMethodMenuClickListener(BillingMethodActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        activity.onOptionsItemSelected(item);
    }
}
