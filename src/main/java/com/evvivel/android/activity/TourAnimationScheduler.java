/*
 * Runnable that posts the tour's time page animation as a chain of delayed steps, ending with the
 * step that marks the page as animated.
 */
package com.evvivel.android.activity;

import android.os.Handler;
import android.widget.ImageView;

import com.evvivel.android.R;

class TourAnimationScheduler implements Runnable {
    final TourPageFragment fragment;

    TourAnimationScheduler(TourPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        ImageView imageView = (ImageView)fragment.rootView.findViewById(R.id.tour_timer_seconds);

        // The same tick runnable is posted before each timer frame
        TourTimerFadeRunnable tick = new TourTimerFadeRunnable(this);

        // Each frame trails its tick by 300 ms: ticks at 600, 1400 and 2200 ms, frames at 900,
        // 1700 and 2500 ms, the logged image at 2800 ms.
        new Handler().postDelayed(tick, 600L);
        new Handler().postDelayed(new FadeInImageRunnable(this, imageView), 900L);

        new Handler().postDelayed(tick, 1400L);
        new Handler().postDelayed(new TourTimeFrame29Runnable(this, imageView), 1700L);

        new Handler().postDelayed(tick, 2200L);
        new Handler().postDelayed(new TourTimeFrame30Runnable(this, imageView), 2500L);

        new Handler().postDelayed(new TourTimeLoggedRunnable(this), 2800L);
    }
}
