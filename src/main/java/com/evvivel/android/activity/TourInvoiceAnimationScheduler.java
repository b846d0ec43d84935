/*
 * Plays the invoice page of the tour as a timeline. When run, it finds the two dot images in the
 * fragment's root view and posts ten steps with fixed delays measured from that moment.
 */
package com.evvivel.android.activity;

import android.os.Handler;
import android.widget.ImageView;

import com.evvivel.android.R;

class TourInvoiceAnimationScheduler implements Runnable {
    final TourPageFragment parent;

    TourInvoiceAnimationScheduler(TourPageFragment parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ImageView diagonalDots = (ImageView) parent.rootView.findViewById(R.id.tour_invoice_diagonal_dots);
        ImageView horizontalDots = (ImageView) parent.rootView.findViewById(R.id.tour_invoice_horizonal_dots);
        // The diagonal dots appear at 500 ms and step through three more states every 200 ms up to
        // 1100 ms. The horizontal dots start at 1400 ms and step up to 2000 ms, then the cowboy
        // follows at 2300 ms and the sent step at 2600 ms. Each new Handler() binds to the calling
        // thread's Looper, so run() must be called on a thread that has one.
        new Handler().postDelayed(new ShowViewRunnable(this, diagonalDots), 500);
        new Handler().postDelayed(new TourInvoicesDotsUp2Runnable(this, diagonalDots), 700);
        new Handler().postDelayed(new TourInvoicesDotsUp3Runnable(this, diagonalDots), 900);
        new Handler().postDelayed(new TourInvoicesDotsUp4Runnable(this, diagonalDots), 1100);
        new Handler().postDelayed(new ShowImageRunnable(this, horizontalDots), 1400);
        new Handler().postDelayed(new TourInvoicesDotsSide2Runnable(this, horizontalDots), 1600);
        new Handler().postDelayed(new TourInvoicesDotsSide3Runnable(this, horizontalDots), 1800);
        new Handler().postDelayed(new TourInvoicesDotsSide4Runnable(this, horizontalDots), 2000);
        new Handler().postDelayed(new TourCowboyRunnable(this), 2300);
        new Handler().postDelayed(new TourInvoiceSentRunnable(this), 2600);
    }
}
