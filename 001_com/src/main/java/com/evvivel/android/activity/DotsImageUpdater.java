package com.evvivel.android.activity;

import android.widget.ImageView;

import com.evvivel.android.R;

/**
 * A Runnable so it can be posted. It always sets the same drawable; the stored owner is not used.
 */
class DotsImageUpdater implements Runnable {
    final ImageOwner tourActivity;
    final ImageView dotsView;

    DotsImageUpdater(ImageOwner imageOwner, ImageView dotsView) {
        this.tourActivity = imageOwner;
        this.dotsView = dotsView;
    }

    @Override
    public void run() {
        dotsView.setImageResource(R.drawable.tour_invoices_dots_side_4);
    }
}
