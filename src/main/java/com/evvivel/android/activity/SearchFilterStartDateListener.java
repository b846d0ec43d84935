package com.evvivel.android.activity;

import android.widget.DatePicker;

import com.evvivel.android.util.DateUtils;

import java.util.Date;

/**
 * Sets the picked date as the filter's dated-after date and shows it.
 */
class SearchFilterStartDateListener implements DateUtils.DateSetListener {
    final SearchFilterActivity activity;

    SearchFilterStartDateListener(SearchFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(DatePicker view, Date date) {
        activity.datedAfter = date;
        activity.datedAfterView.setText(DateUtils.formatIsoDate(date));
    }
}
