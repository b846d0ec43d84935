/*
 * Text watcher attached by FieldValidator.showError. The first edit removes the icon and popup and
 * clears showingError. It stays attached until reset removes it, so every later edit repeats the
 * clearing.
 */
package com.evvivel.android.util;

import android.text.Editable;
import android.text.TextWatcher;

class ErrorClearingWatcher implements TextWatcher {

    final FieldValidator owner;

    ErrorClearingWatcher(FieldValidator owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before the text changes, so by the time the edit shows, the error is gone.
        owner.getTextView().setCompoundDrawables(null, null, null, null);
        owner.getTextView().setError(null);
        owner.showingError = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
