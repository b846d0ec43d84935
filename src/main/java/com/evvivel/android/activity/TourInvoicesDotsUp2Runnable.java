/*
 * Sets the given image view to the second dots-up tour frame when run; it changes a view, so it
 * must run on the main thread.
 */
package com.evvivel.android.activity;

import android.widget.ImageView;

import com.evvivel.android.R;

class TourInvoicesDotsUp2Runnable implements Runnable  {
	final TourInvoiceAnimationScheduler parent;
	final ImageView image;

	TourInvoicesDotsUp2Runnable(TourInvoiceAnimationScheduler parent, ImageView image) {
		this.parent = parent;
		this.image = image;
	}

	@Override
	public void run() {
		image.setImageResource(R.drawable.tour_invoices_dots_up_2);
	}
}
