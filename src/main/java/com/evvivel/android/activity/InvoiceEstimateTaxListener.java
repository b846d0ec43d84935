/*
 * Called when AddLineDialog saves a line. It starts TaxPickerActivity with the line's two tax
 * names, plus a "taxType" prefix chosen by the type of the edit activity's entity. The picker is
 * started for result with request code 5.
 */
package com.evvivel.android.activity;

import android.content.Intent;

import com.evvivel.android.model.Estimate;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.model.InvoiceEstimateBase;
import com.evvivel.android.model.Line;
import com.evvivel.android.view.AddLineDialog;

/**
 * Launches the TaxPickerActivity with a line's tax names from InvoiceEstimateEditActivity.
 */
class InvoiceEstimateTaxListener implements AddLineDialog.OnSaveListener {
    /**
     * The edit activity supplies both the entity being edited and the context that starts the
     * picker.
     */
    final InvoiceEstimateEditActivity invoiceActivity;

    InvoiceEstimateTaxListener(InvoiceEstimateEditActivity invoiceActivity) {
        this.invoiceActivity = invoiceActivity;
    }

    @Override
    public void onSave(Line line) {

        Intent i = new Intent(invoiceActivity, TaxPickerActivity.class);
        i.putExtra("tax1_name", line.getTax1Name());
        i.putExtra("tax2_name", line.getTax2Name());
        InvoiceEstimateBase entity = invoiceActivity.entity;
        // The check is made on the entity as it stands when the line is saved. An entity that is
        // neither Invoice nor Estimate gets no "taxType" extra.
        boolean isInvoice = entity instanceof Invoice;
        boolean isEstimate = entity instanceof Estimate;
        if (isInvoice) {
            i.putExtra("taxType", "invoice.");
        } else if (isEstimate) {
            i.putExtra("taxType", "estimate.");
        }

        // The picker's answer returns to the edit activity's onActivityResult under request code
        // 5.
        invoiceActivity.startActivityForResult(i, 5);
    }
}
