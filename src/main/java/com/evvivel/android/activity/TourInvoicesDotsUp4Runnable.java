package com.evvivel.android.activity;

import android.widget.ImageView;

import com.evvivel.android.R;

/**
 * Last step of the diagonal dots on the tour's invoice page, posted by
 * TourInvoiceAnimationScheduler at 1100 ms.
 */
class TourInvoicesDotsUp4Runnable implements Runnable {
    final TourInvoiceAnimationScheduler owner;
    final ImageView imageView;

    TourInvoicesDotsUp4Runnable(TourInvoiceAnimationScheduler owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.setImageResource(R.drawable.tour_invoices_dots_up_4);
    }
}
