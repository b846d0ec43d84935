package com.evvivel.android.activity;

import android.widget.ImageView;

import com.evvivel.android.R;

/**
 * Last step of the diagonal dots on the tour's invoice page, posted by ImageOwner at 1100 ms.
 */
class TourInvoicesDotsUp4Runnable implements Runnable {
    final ImageOwner owner;
    final ImageView imageView;

    TourInvoicesDotsUp4Runnable(ImageOwner owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.setImageResource(R.drawable.tour_invoices_dots_up_4);
    }
}
