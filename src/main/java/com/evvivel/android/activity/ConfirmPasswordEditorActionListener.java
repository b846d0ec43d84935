/*
 * Forwards the soft keyboard's Go action from a text field to the confirm-password screen's login
 * handler, so pressing Go submits as if the login button were tapped.
 */
package com.evvivel.android.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * A simple (anonymous) listener for the login form
 */
class ConfirmPasswordEditorActionListener implements TextView.OnEditorActionListener {

    final ConfirmPasswordActivity confirmPasswordActivity;

    ConfirmPasswordEditorActionListener(ConfirmPasswordActivity confirmPasswordActivity) {
        this.confirmPasswordActivity = confirmPasswordActivity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            confirmPasswordActivity.onLoginClick(v);
            return false;
        }
        // Any action other than Go is reported as handled, so the framework applies no default
        // behaviour for it.
        return true;
    }
}
