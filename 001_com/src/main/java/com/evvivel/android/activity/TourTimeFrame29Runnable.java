package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

import com.evvivel.android.R;

/**
 * Shows the second timer image and makes it visible; TourAnimationScheduler posts it at 1700 ms,
 * right after a tick.
 */
class TourTimeFrame29Runnable implements Runnable {
    final TourAnimationScheduler scheduler;
    final ImageView frame;

    TourTimeFrame29Runnable(TourAnimationScheduler scheduler, ImageView frame) {
        this.scheduler = scheduler;
        this.frame = frame;
    }

    @Override
    public void run() {
        frame.setImageResource(R.drawable.tour_time_29);

        c.d.a.a.d_2.a_2 builder = c.d.a.a.d_2.a(c.d.a.a.b_2.FadeIn);
        builder.b(200L);
        builder.a(frame);

        frame.setVisibility(View.VISIBLE);
    }
}
