/*
 * Final step of the tour time animation, fading in the time logged image over 200 ms.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evvivel.android.R;

class TourTimeLoggedRunnable implements Runnable {
    final TourAnimationScheduler scheduler;

    TourTimeLoggedRunnable(TourAnimationScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        ImageView imageView = (ImageView)scheduler.fragment.rootView.findViewById(R.id.tour_time_logged);

        YoYo.AnimationComposer builder = YoYo.with(Techniques.FadeIn);
        builder.duration(200L);
        builder.playOn(imageView);

        imageView.setVisibility(View.VISIBLE);
        // Setting timeAnimated stops onPageSelected from replaying the animation for the time
        // page, and it is set only once this last step has run.
        scheduler.fragment.timeAnimated = true;
    }
}
