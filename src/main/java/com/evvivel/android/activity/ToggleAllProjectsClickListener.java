/*
 * Click handler that flips the project picker: when allSelected reports true it clears every box,
 * otherwise it checks them all.
 */
package com.evvivel.android.activity;

import android.view.View;

class ToggleAllProjectsClickListener implements View.OnClickListener {
    final GenerateInvoiceProjectPickerActivity activity;

    ToggleAllProjectsClickListener(GenerateInvoiceProjectPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onViewClicked(v);
        activity.projectPicker.setAllChecked(!activity.allSelected());
    }
}
