package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

import com.evvivel.android.R;

class TourTimeLoggedRunnable implements Runnable {
    final TourAnimationScheduler scheduler;

    TourTimeLoggedRunnable(TourAnimationScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        // Last step of the time animation, posted at 2800 ms; setting timeAnimated stops the time
        // page from replaying it.
        ImageView imageView = (ImageView)scheduler.fragment.rootView.findViewById(R.id.tour_time_logged);

        c.d.a.a.d_2.a_2 builder = c.d.a.a.d_2.a(c.d.a.a.b_2.FadeIn);
        builder.b(200L);
        builder.a(imageView);

        imageView.setVisibility(View.VISIBLE);
        scheduler.fragment.timeAnimated = true;
    }
}
