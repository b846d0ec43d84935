/*
 * Each time the checked state changes, the row's checkBox is enabled only while the row reports
 * itself unchecked, so a checked row's box cannot be tapped.
 */
package com.evvivel.android.view;

import android.widget.CompoundButton;

class BillingMethodCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final BillingMethodRowView row;

    BillingMethodCheckedListener(BillingMethodRowView row) {
        this.row = row;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        row.checkBox.setEnabled(!row.isChecked());
    }
}
