/*
 * Applies a date picked in the time entry editor to the entry and to its long-format date label.
 */
package com.evvivel.android.activity;

import android.widget.DatePicker;

import java.util.Date;

import com.evvivel.android.util.DateUtils;

class TimeEntryEditDateSetListener implements DateUtils.DateSetListener {
    final TimeEntryEditActivity activity;

    TimeEntryEditDateSetListener(TimeEntryEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(DatePicker view, Date date) {
        activity.timeEntry.setDate(date);
        activity.dateText.setText(DateUtils.formatLongDate(date));

        // For a new entry the timer controller also takes the date, as epoch milliseconds, while
        // existing entries leave the timer alone.
        if(!activity.isExistingEntry()) {
            activity.getTimerController().setEntryDate(date.getTime());
        }
    }
}
