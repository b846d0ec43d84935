package com.evvivel.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.evvivel.android.util.FreshLog;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    final InvoiceEstimateEditActivity activity;

    SpinnerSelectionListener(InvoiceEstimateEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Do nothing when the first entry is selected
        if (pos == 0) {
            return;
        }
        // The second entry opens the client editor
        else if (pos == 1) {
            // Resets to 0 so the spinner does not stay on the editor entry.
            this.activity.clientSpinner.setSelection(0);
            this.activity.openClientEditor();
            return;
        }

        // Ids that do not fit in an int are not selected
        if (id < Integer.MAX_VALUE) {
            this.activity.selectEntity((int) id);

        } else {

            FreshLog.logError("Id exceeded integer max");
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

}
