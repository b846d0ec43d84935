package com.evvivel.android.activity;

import android.widget.ImageView;

import com.evvivel.android.R;

class TourInvoicesDotsUp3Runnable implements Runnable {
	final ImageOwner parent;
	final ImageView image;

	TourInvoicesDotsUp3Runnable(ImageOwner parent, ImageView image) {
		this.parent = parent;
		this.image = image;
	}

	@Override
	public void run() {
		image.setImageResource(R.drawable.tour_invoices_dots_up_3);
	}
}
