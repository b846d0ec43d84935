package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class GenerateInvoiceMenuClickListener2 implements View.OnClickListener {
    GenerateInvoiceMenuClickListener2(final GenerateInvoiceProjectPickerActivity activity,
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
