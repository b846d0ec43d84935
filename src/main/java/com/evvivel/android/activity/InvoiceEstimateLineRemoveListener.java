package com.evvivel.android.activity;

import com.evvivel.android.model.Line;
import com.evvivel.android.view.AddLineDialog;
import com.evvivel.android.view.LineItemRowView;

/**
 * After a line was edited in the dialog: a line left empty is taken off, any other is shown again
 * in its row, and the totals follow.
 */
class InvoiceEstimateLineRemoveListener implements AddLineDialog.OnLineSavedListener {
    final InvoiceEstimateEditActivity activity;
    final LineItemRowView row;

    InvoiceEstimateLineRemoveListener(InvoiceEstimateEditActivity activity, LineItemRowView row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public void onLineSaved(Line line) {
        if (line.isEmpty()) {
            activity.removeLineItem(row, line);
        } else {
            row.setLine(line);
            activity.updateTotals();
        }
    }
}
