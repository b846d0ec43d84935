/*
 * Keeps the invoice or estimate being edited in step with its form fields after each text change.
 * Nothing happens until the activity has an entity.
 */
package com.evvivel.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.evvivel.android.model.InvoiceEstimateBase;

import java.math.BigDecimal;

class InvoiceEstimateAmountWatcher implements TextWatcher {
    final InvoiceEstimateEditActivity activity;

    InvoiceEstimateAmountWatcher(InvoiceEstimateEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable editable) {
        InvoiceEstimateBase entity = activity.entity;
        if (entity != null) {
            // The PO number is copied from the PO number field on every change, whichever field
            // changed.
            entity.setPoNumber(activity.poNumberEdit.getText().toString());
            BigDecimal discountAmount = activity.discountEdit.getAmount();
            // compareTo ignores scale, so a stored 10 and a typed 10.00 count as equal and skip
            // the update; typing 12.5 stores the new percent and recalculates the totals.
            if (activity.entity.getDiscountPercent().compareTo(discountAmount) != 0) {
                activity.entity.setDiscountPercent(discountAmount);
                activity.updateTotals();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Do nothing
    }
}
