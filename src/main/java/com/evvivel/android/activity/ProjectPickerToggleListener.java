/*
 * Checkbox picker callback that recomputes the project picker activity's bottom button text
 * whenever any item is checked or unchecked, ignoring which position changed.
 */
package com.evvivel.android.activity;

import com.evvivel.android.view.CheckboxPickerFragment;

class ProjectPickerToggleListener implements CheckboxPickerFragment.OnItemCheckedListener {
    final GenerateInvoiceProjectPickerActivity activity;

    ProjectPickerToggleListener(GenerateInvoiceProjectPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        activity.updateBottomButtonText();
    }
}
