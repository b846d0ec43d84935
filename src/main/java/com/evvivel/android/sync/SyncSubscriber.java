package com.evvivel.android.sync;

import android.app.Activity;

import app.state.SyncStateEvent;

import com.squareup.otto.Subscribe;

/**
 * Registered on the event bus while its screen is in front: when a sync ends, the errors it stored
 * are handled on that screen (paywalls, edit screens, messages). A screen that must not be taken
 * over, such as a paywall, disables it.
 */
public class SyncSubscriber {

    private final Activity activity;
    private boolean enabled = true;

    public SyncSubscriber(Activity activity) {
        this.activity = activity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Subscribe
    public void syncStatusChanged(SyncStateEvent state) {
        if (enabled && !state.isActive()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SyncErrorManager(activity.getContentResolver()).processErrors(activity);
                }
            });
        }
    }
}
