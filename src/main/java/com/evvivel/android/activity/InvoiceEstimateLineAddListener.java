package com.evvivel.android.activity;

import com.evvivel.android.model.Line;
import com.evvivel.android.view.AddLineDialog;

/**
 * Adds the line made in the line dialog to the entity and shows it.
 */
class InvoiceEstimateLineAddListener implements AddLineDialog.OnLineSavedListener {
    final InvoiceEstimateEditActivity activity;

    InvoiceEstimateLineAddListener(InvoiceEstimateEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLineSaved(Line line) {
        activity.entity.addLine(activity.getContentResolver(), line);
        activity.rebuildLineItems();
    }
}
