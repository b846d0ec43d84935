package com.evvivel.android.activity;

import android.view.View;

/**
 * The Done action of the password screen.
 */
class ConfirmPasswordClickListener implements View.OnClickListener {
    final ConfirmPasswordActivity activity;

    ConfirmPasswordClickListener(ConfirmPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onLoginClick(view);
    }
}
