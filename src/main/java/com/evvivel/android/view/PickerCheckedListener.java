/*
 * Forwards a row's checkbox change to the fragment's OnItemCheckedListener with the row's item id
 * and new state. This lets a caller learn which entry changed, whether a user tap or a setChecked
 * call caused it.
 */
package com.evvivel.android.view;

import android.widget.CompoundButton;

class PickerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CheckboxPickerFragment.CheckboxRow row;
    final CheckboxPickerFragment.OnItemCheckedListener listener;

    PickerCheckedListener(CheckboxPickerFragment.CheckboxRow row, CheckboxPickerFragment.OnItemCheckedListener listener) {
        this.row = row;
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.onItemChecked(row.getId(), isChecked);
    }
}
