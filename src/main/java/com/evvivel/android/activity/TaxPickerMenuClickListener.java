/*
 * Forwards a click on a view to the tax picker's onOptionsItemSelected with the stored menu item,
 * so a custom action view acts like selecting that item.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class TaxPickerMenuClickListener implements View.OnClickListener {
    final TaxPickerActivity taxPickerActivity;
    final MenuItem menuItem;

    TaxPickerMenuClickListener(TaxPickerActivity taxPickerActivity, MenuItem menuItem) {
        this.taxPickerActivity = taxPickerActivity;

        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View v) {
        taxPickerActivity.onOptionsItemSelected(menuItem);
    }
}
