// Stand-in for the time picker dialog of the picker library (betterpickers), which no registry
// serves: Android's TimePickerDialog, started at setStartTime, in 24-hour form after d(), hands the
// picked hours and minutes to the OnTimeSetListener.
package com.codetroopers.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

public class RadialTimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int theme;
    private boolean is24Hour;
    private int hourOfDay;
    private int minute;

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setThemeCustom(int theme) {
        this.theme = theme;
    }

    /**
     * Shows the hours 0 to 23.
     */
    public void d() {
        is24Hour = true;
    }

    public void setStartTime(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), theme, this, hourOfDay, minute, is24Hour);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            listener.onTimeSet(this, hourOfDay, minute);
        }
    }
}
