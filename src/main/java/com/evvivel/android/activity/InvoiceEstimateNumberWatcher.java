/*
 * Keeps the entity's number in step with the number field: after every edit, the field's full text
 * is written to the entity. The before and during change hooks do nothing.
 */
package com.evvivel.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the typed number into the entity.
 */
class InvoiceEstimateNumberWatcher implements TextWatcher {
    final InvoiceEstimateEditActivity activity;

    InvoiceEstimateNumberWatcher(InvoiceEstimateEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on every change, including clearing the field, which stores an empty string rather
        // than null.
        activity.entity.setNumber(editable.toString());
    }
}
