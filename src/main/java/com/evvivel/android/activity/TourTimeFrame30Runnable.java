/*
 * Step of the tour time animation that swaps the timer image to the tour_time_30 drawable and
 * fades it in over 200 ms.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evvivel.android.R;

class TourTimeFrame30Runnable implements Runnable {
    final TourAnimationScheduler scheduler;
    final ImageView frame;

    TourTimeFrame30Runnable(TourAnimationScheduler scheduler, ImageView frame) {
        this.scheduler = scheduler;
        this.frame = frame;
    }

    @Override
    public void run() {
        frame.setImageResource(R.drawable.tour_time_30);

        YoYo.AnimationComposer builder = YoYo.with(Techniques.FadeIn);
        builder.duration(200L);
        builder.playOn(frame);

        // Visibility is set alongside the fade, so the frame shows even if the timer image was
        // hidden before.
        frame.setVisibility(View.VISIBLE);
    }
}
