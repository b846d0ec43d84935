/*
 * Adapts the platform date-set callback to DateUtils.DateSetListener by turning the picked year,
 * month and day into a Date.
 */
package com.evvivel.android.util;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Forwards the picked date to a DateSetListener.
 */
final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
	final DateUtils.DateSetListener cb;

	DatePickerListener(DateUtils.DateSetListener cb) {
		this.cb = cb;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {

		// Starting from the current instant keeps the time of day at the moment of picking, so the
		// Date is not midnight; the month is zero-based in both the dialog and Calendar.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);

		cb.onDateSelected(view, cal.getTime());
	}
}
