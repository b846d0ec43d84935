/*
 * Builds an alert dialog with a month picker limited to 1 through 12 and a year picker running
 * from the current year to twenty years later. setDefaultValue supplies optional starting values
 * and only takes effect if called before the dialog is created. Pressing OK hands the picked year
 * and month to the listener set with setListener, through ExpirationDateClickListener. Cancel is
 * handled by CancelClickListener.
 */
package com.evvivel.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.evvivel.android.R;

import java.util.Calendar;

/**
 * DialogFragment with 2 pickers to select an expiration month and year.
 */
public class ExpirationDateDialogFragment extends DialogFragment {
    private static final String numberFormat = "%02d";
    private String defaultMonth;
    private String defaultYear;

    public interface DateSelectionListener {
        public void onDateSelected(String year, String month);
    }
    /**
     * Left package-private so the OK handler can reach it. It is null until setListener is called.
     */
    DateSelectionListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        Calendar calendar = Calendar.getInstance();

        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.expiration_date_picker_dialog, null);
        NumberPicker monthPicker;
        NumberPicker yearPicker;

        monthPicker = (NumberPicker) view.findViewById(R.id.picker_month);
        yearPicker = (NumberPicker) view.findViewById(R.id.picker_year);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // A default month string such as "07" is parsed to 7. Without one, the picker starts at 1.
        monthPicker.setValue(defaultMonth != null ? Integer.valueOf(defaultMonth) : 1);
        monthPicker.setFormatter(new TwoDigitFormatter(this));

        int year = calendar.get(Calendar.YEAR);
        yearPicker.setMinValue(year);
        // For a current year Y the picker offers Y through Y + 20, which is twenty-one choices.
        yearPicker.setMaxValue(year + 20);
        yearPicker.setValue(defaultYear != null ? Integer.valueOf(defaultYear) : year);

        builder.setView(view)
            .setPositiveButton(R.string.OK, new ExpirationDateClickListener(this,
                    yearPicker, monthPicker))
            .setNegativeButton(R.string.cancel, new CancelClickListener(this));

        return builder.create();
    }

    public void setDefaultValue(String year, String month) {
        defaultYear = year;
        defaultMonth = month;
    }

    public void setListener(DateSelectionListener listener) {
        this.listener = listener;
    }
}
