/*
 * Posted by TourInvoiceAnimationScheduler so that an image view appears at its scheduled delay;
 * owner is stored but run never uses it.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

class ShowViewRunnable implements Runnable {
	final TourInvoiceAnimationScheduler owner;
	final ImageView view;
	
	ShowViewRunnable(TourInvoiceAnimationScheduler owner, ImageView view) {
		this.owner = owner;
		this.view  = view;
	}

	@Override
	public void run() {
		// Only makes the view visible.
		view.setVisibility(View.VISIBLE);
	}
}
