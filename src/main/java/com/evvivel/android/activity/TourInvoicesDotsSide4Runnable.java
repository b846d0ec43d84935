/*
 * When run, sets the given ImageView's image to the tour_invoices_dots_side_4 drawable; as a
 * Runnable it can be posted to change the dots later.
 */
package com.evvivel.android.activity;

import android.widget.ImageView;

import com.evvivel.android.R;

class TourInvoicesDotsSide4Runnable implements Runnable {
    final TourInvoiceAnimationScheduler owner;
    final ImageView dotsView;

    TourInvoicesDotsSide4Runnable(TourInvoiceAnimationScheduler owner, ImageView dotsView) {
        this.owner = owner;
        this.dotsView = dotsView;
    }

    @Override
    public void run() {
        dotsView.setImageResource(R.drawable.tour_invoices_dots_side_4);
    }
}
