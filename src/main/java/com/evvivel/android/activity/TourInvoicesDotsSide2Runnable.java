/*
 * Posted task that, when run, switches the given image view to the second side-dots drawable; the
 * stored owner is kept but never read.
 */
package com.evvivel.android.activity;

import android.widget.ImageView;

import com.evvivel.android.R;

class TourInvoicesDotsSide2Runnable implements Runnable {
    final TourInvoiceAnimationScheduler owner;
    final ImageView imageView;

    TourInvoicesDotsSide2Runnable(TourInvoiceAnimationScheduler owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        this.imageView.setImageResource(R.drawable.tour_invoices_dots_side_2);
    }
}
