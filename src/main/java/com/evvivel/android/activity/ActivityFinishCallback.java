package com.evvivel.android.activity;

import android.content.Intent;

import com.evvivel.android.global.AppState;

/**
 * After the third wrong password the user is logged out: back to the tour.
 */
class ActivityFinishCallback implements AppState.SettingsListener {
    final DialogClickHandler handler;

    ActivityFinishCallback(DialogClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onLogoutComplete() {
        ConfirmPasswordActivity activity = handler.activity.activity;
        Intent intent = new Intent(activity, TourActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
