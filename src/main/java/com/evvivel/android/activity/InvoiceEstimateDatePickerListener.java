/*
 * Date callback for the invoice/estimate editor: a chosen date becomes the entity's issue date and
 * the date label shows it in long format, so the model and the display change together.
 */
package com.evvivel.android.activity;

import android.widget.DatePicker;

import com.evvivel.android.util.DateUtils;

import java.util.Date;

class InvoiceEstimateDatePickerListener implements DateUtils.DateSetListener {

    final InvoiceEstimateEditActivity invoiceEstimateEditActivity;

    InvoiceEstimateDatePickerListener(InvoiceEstimateEditActivity invoiceEstimateEditActivity) {
        this.invoiceEstimateEditActivity = invoiceEstimateEditActivity;
    }

    @Override
    public void onDateSelected(DatePicker view, Date issueDate) {
        invoiceEstimateEditActivity.entity.setIssueDate(issueDate);
        invoiceEstimateEditActivity.dateText.setText(DateUtils.formatLongDate(issueDate));
    }
}
