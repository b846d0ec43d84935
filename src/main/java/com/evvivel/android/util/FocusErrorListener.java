/*
 * Focus listener installed by showError. Losing focus while in error restores the icon without the
 * popup, and regaining focus shows the popup again for another 1.5 seconds.
 */
package com.evvivel.android.util;

import android.view.View;

class FocusErrorListener implements View.OnFocusChangeListener {

    final FieldValidator owner;
    
    FocusErrorListener(FieldValidator owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && owner.showingError) {
            owner.getTextView().setCompoundDrawables(null, null, owner.errorIcon, null);
            owner.showErrorIcon();
        } else if (owner.showingError) {
            owner.showErrorTemporarily();
        }
    }
}
