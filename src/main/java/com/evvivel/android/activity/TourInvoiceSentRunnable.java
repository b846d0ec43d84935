/*
 * Runnable that makes the tour's invoice-sent image visible in the root view held by the
 * scheduler's parent, then sets that parent's invoicesAnimated flag.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.ImageView;

import com.evvivel.android.R;

class TourInvoiceSentRunnable implements Runnable {
	final TourInvoiceAnimationScheduler holder;
	
	TourInvoiceSentRunnable(TourInvoiceAnimationScheduler holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		ImageView image = (ImageView)holder.parent.rootView.findViewById(R.id.tour_invoice_sent);
		image.setVisibility(View.VISIBLE);
		// Records that the sent image is now visible.
		holder.parent.invoicesAnimated = true;
	}
	
}
