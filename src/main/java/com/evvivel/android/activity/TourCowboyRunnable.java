package com.evvivel.android.activity;

import android.widget.ImageView;

import com.evvivel.android.R;

/**
 * Posted by TourInvoiceAnimationScheduler at 2300 ms to swap in the cowboy image on the tour's
 * invoice page.
 */
class TourCowboyRunnable implements Runnable {
    final TourInvoiceAnimationScheduler parent;

    TourCowboyRunnable(TourInvoiceAnimationScheduler parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ImageView cowboy = (ImageView) parent.parent.rootView.findViewById(R.id.tour_invoice_cowboy);
        cowboy.setImageResource(R.drawable.tour_invoices_cowboy);
    }
}
