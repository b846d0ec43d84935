package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

import com.evvivel.android.R;

/**
 * Shows the last timer image at 2500 ms, after the third tick and before the time-logged image at
 * 2800 ms.
 */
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

        c.d.a.a.d_2.a_2 builder = c.d.a.a.d_2.a(c.d.a.a.b_2.FadeIn);
        builder.b(200L);
        builder.a(frame);

        frame.setVisibility(View.VISIBLE);
    }
}
