/*
 * Receives a date picked in the invoice screen and stores it as the start or end date. The choice
 * depends on the id of the view that opened the picker, and the formatted long date is also shown
 * in that view's text field.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.DatePicker;

import com.evvivel.android.R;
import com.evvivel.android.util.DateUtils;

import java.util.Date;

class DatePickedListener implements DateUtils.DateSetListener {
    final GenerateInvoiceActivity activity;
    final View view;

    DatePickedListener(GenerateInvoiceActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onDateSelected(DatePicker datePicker, Date date) {
        String output = DateUtils.formatLongDate(date);
        // Any other view id matches no case, so the picked date is dropped.
        switch(view.getId()) {
            case R.id.start_date:
                activity.startDateView.setText(output);
                activity.startDate = date;
                break;
            case R.id.end_date:
                activity.endDateView.setText(output);
                activity.endDate = date;
                break;
        }
    }
}
