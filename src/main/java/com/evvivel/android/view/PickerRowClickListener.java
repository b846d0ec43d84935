/*
 * Toggles the row's checkbox on a row tap, but only while the box is enabled, so disabled rows
 * ignore taps.
 */
package com.evvivel.android.view;

import android.view.View;

class PickerRowClickListener implements View.OnClickListener {
    final CheckboxPickerFragment.CheckboxRow row;

    PickerRowClickListener(CheckboxPickerFragment.CheckboxRow row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        if (row.checkBox.isEnabled()) {
            row.checkBox.toggle();
        }
    }
}
