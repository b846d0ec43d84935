package com.evvivel.android.activity;

import android.os.Handler;
import android.widget.ImageView;

import com.evvivel.android.R;

/**
 * The expenses page of the tour: the camera flash, then the snapped receipt shown briefly.
 */
class TourFlashRunnable implements Runnable {
    final TourPageFragment host;

    TourFlashRunnable(TourPageFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        ImageView flashView = (ImageView) host.rootView.findViewById(R.id.tour_camera_flash);
        new Handler().postDelayed(new ExpensesSnapAnimator(this, flashView), 500);
    }
}
