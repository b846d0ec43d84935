/*
 * Runnable that shows the expenses snap image and its container in the tour host's root view,
 * fades the snap view out over 50 ms after a 200 ms delay, and marks the host's expenses animation
 * as done.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evvivel.android.R;

/**
 * A simple immediate temporary view. Flash it in, fade it out.
 */
class ExpensesSnapAnimator implements Runnable {

    final TourFlashRunnable owner;
    final ImageView snapView;

    ExpensesSnapAnimator(TourFlashRunnable owner, ImageView snapView) {
        this.owner = owner;
        this.snapView = snapView;
    }

    @Override
    public void run() {
        ImageView container = (ImageView)owner.host.rootView.findViewById(R.id.expenses_snap);
        snapView.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        YoYo.AnimationComposer builder = YoYo.with(Techniques.FadeOut);

        builder.duration(50L);
        builder.delay(200L);
        builder.playOn(snapView);
        // The flag is set as soon as the animation is started, not when the fade ends.
        owner.host.expensesAnimated = true;
    }
}
