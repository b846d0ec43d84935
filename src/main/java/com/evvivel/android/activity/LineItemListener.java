package com.evvivel.android.activity;

import com.evvivel.android.model.Line;
import com.evvivel.android.view.LineItemRowView;

/**
 * A tap on a line row opens it in the line dialog; its remove button takes the line off.
 */
class LineItemListener implements LineItemRowView.LineItemRowViewListener {
    final InvoiceEstimateEditActivity activity;

    LineItemListener(InvoiceEstimateEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRemoveClicked(LineItemRowView row, Line line) {
        activity.removeLineItem(row, line);
    }

    @Override
    public void onLineClicked(LineItemRowView row, Line line) {
        activity.editLineItem(row, line);
    }
}
