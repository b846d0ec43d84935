/*
 * Shows the time entry editor's tooltip and plays the fade-slide-up animation on it.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.evvivel.android.R;

class TimeEntryEditFadeInRunnable implements Runnable {
    final TimeEntryEditActivity activity;

    TimeEntryEditFadeInRunnable(TimeEntryEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The tooltip is made visible before the animation starts, so the animated view is drawn.
        activity.toolTip.setVisibility(View.VISIBLE);
        activity.toolTip.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_slide_up));
    }
}
