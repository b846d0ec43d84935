/*
 * Hides the tour's timer seconds image and plays a 200 ms FadeOut on it through the YoYo animation
 * library, reaching the image through the scheduler's fragment root view.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

import com.evvivel.android.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TourTimerFadeRunnable implements Runnable {
    final TourAnimationScheduler parent;

    TourTimerFadeRunnable(TourAnimationScheduler parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ImageView image = (ImageView) parent.fragment.rootView.findViewById(R.id.tour_timer_seconds);
        // Visibility is set to INVISIBLE before the fade starts, so the view keeps its layout
        // space.
        image.setVisibility(View.INVISIBLE);
        YoYo.AnimationComposer builder = YoYo.with(Techniques.FadeOut);
        builder.duration(200L);
        builder.playOn(image);
    }
}
