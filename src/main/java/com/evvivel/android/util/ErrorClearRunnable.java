/*
 * Delayed task posted by FieldValidator.showErrorTemporarily. It removes the error popup and,
 * while the error still stands, keeps the right-hand error icon visible.
 */
package com.evvivel.android.util;

class ErrorClearRunnable implements Runnable {
    
    final FieldValidator owner;

    ErrorClearRunnable(FieldValidator owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Skips all work if the text was edited or the field reset before the delay ran.
        if (owner.showingError) {
            owner.getTextView().setError(null);
            owner.getTextView().setCompoundDrawables(null, null, owner.errorIcon, null);
            owner.showErrorIcon();
        }
    }
}
