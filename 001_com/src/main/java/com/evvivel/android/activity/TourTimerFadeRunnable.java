package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

import com.evvivel.android.R;

import c.d.a.a.b_2;
import c.d.a.a.d_2;

class TourTimerFadeRunnable implements Runnable {
    final TourAnimationScheduler parent;

    TourTimerFadeRunnable(TourAnimationScheduler parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ImageView image = (ImageView) parent.fragment.rootView.findViewById(R.id.tour_timer_seconds);
        // INVISIBLE rather than GONE keeps the image's layout space. The FadeOut builder with 200L
        // is then applied to it.
        image.setVisibility(View.INVISIBLE);
        d_2.a_2 builder = d_2.a(b_2.FadeOut);
        builder.b(200L);
        builder.a(image);
    }
}
