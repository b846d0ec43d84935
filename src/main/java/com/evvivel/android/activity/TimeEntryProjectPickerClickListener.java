/*
 * Sends a click on the attached view to the project picker's onActionButtonClick; the clicked view
 * is not passed on.
 */
package com.evvivel.android.activity;

import android.view.View;

class TimeEntryProjectPickerClickListener implements View.OnClickListener {
    final TimeEntryProjectPickerActivity activity;

    TimeEntryProjectPickerClickListener(TimeEntryProjectPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onActionButtonClick();
    }
}
