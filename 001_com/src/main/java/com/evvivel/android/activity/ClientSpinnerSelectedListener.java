package com.evvivel.android.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Client spinner: position 0 is the prompt, position 1 the "create new client" header, and the
 * clients follow with their row ids.
 */
class ClientSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
    final InvoiceEstimateEditActivity activity;

    ClientSpinnerSelectedListener(InvoiceEstimateEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1) {
            activity.openClientEditor();
        } else if (position > 1) {
            activity.selectEntity((int) id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
