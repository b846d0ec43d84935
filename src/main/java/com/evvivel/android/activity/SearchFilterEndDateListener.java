package com.evvivel.android.activity;

import android.widget.DatePicker;

import com.evvivel.android.util.DateUtils;

import java.util.Date;

/**
 * Sets the picked date as the filter's dated-before date and shows it.
 */
class SearchFilterEndDateListener implements DateUtils.DateSetListener {
    final SearchFilterActivity activity;

    SearchFilterEndDateListener(SearchFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(DatePicker view, Date date) {
        activity.datedBefore = date;
        activity.datedBeforeView.setText(DateUtils.formatIsoDate(date));
    }
}
