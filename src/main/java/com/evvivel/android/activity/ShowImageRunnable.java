/*
 * Runnable that makes the given image view visible when it runs; it is built with the tour invoice
 * animation scheduler that owns it.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

class ShowImageRunnable implements Runnable {

    final TourInvoiceAnimationScheduler owner;
    final ImageView imageView;

    ShowImageRunnable(final TourInvoiceAnimationScheduler owner,
                      final ImageView imageView) {

        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.setVisibility(View.VISIBLE);
    }
}
