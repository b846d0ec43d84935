/*
 * Reveals the client picker's footer. It makes the footer visible before starting the
 * fade_slide_up animation on it, so the animation plays on a view that is actually drawn.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evvivel.android.R;

class ClientPickerAnimationRunnable implements Runnable {
    final ClientPickerActivity activity;
    
    ClientPickerAnimationRunnable(ClientPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.footerView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_slide_up);
        activity.footerView.startAnimation(animation);
    }
}
