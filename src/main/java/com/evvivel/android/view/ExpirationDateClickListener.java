/*
 * Passes the dialog's chosen expiration date to the owning fragment's listener when the positive
 * button is pressed.
 */
package com.evvivel.android.view;

import android.content.DialogInterface;
import android.widget.NumberPicker;

class ExpirationDateClickListener implements DialogInterface.OnClickListener {
    final ExpirationDateDialogFragment dialog;
    final NumberPicker yearPicker;
    final NumberPicker monthPicker;

    ExpirationDateClickListener(ExpirationDateDialogFragment dialog, NumberPicker yearPicker,
                                NumberPicker monthPicker) {

        this.dialog = dialog;
        this.yearPicker = yearPicker;
        this.monthPicker = monthPicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Year is sent as plain digits and month is zero-padded to two, so month 3 arrives as
        // "03". The fragment's listener must be set before this runs.
        this.dialog.listener.onDateSelected(String.valueOf(yearPicker.getValue()),
                String.format("%02d", monthPicker.getValue()));
    }
}
