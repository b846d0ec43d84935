/*
 * Sets the given ImageView to the tour_invoices_dots_side_3 drawable each time it runs. It has to
 * run on the thread that owns the view.
 */
package com.evvivel.android.activity;

import android.widget.ImageView;

import com.evvivel.android.R;

class TourInvoicesDotsSide3Runnable implements Runnable {
	final TourInvoiceAnimationScheduler owner;
	final ImageView imageView;

	TourInvoicesDotsSide3Runnable(TourInvoiceAnimationScheduler owner, ImageView imageView) {
		this.owner = owner;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		imageView.setImageResource(R.drawable.tour_invoices_dots_side_3);
	}
}
