package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

class ShowViewTask implements Runnable {
	final TourInvoiceAnimationScheduler owner;
	final ImageView view;
	
	ShowViewTask(TourInvoiceAnimationScheduler owner, ImageView view) {
		this.owner = owner;
		this.view  = view;
	}

	@Override
	public void run() {
		// Only makes the view visible.
		view.setVisibility(View.VISIBLE);
	}
}
