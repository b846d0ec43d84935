package com.evvivel.android.view;

/**
 * Slides the disclaimer out, then clears its pending slide-out flag.
 */
class HideDisclaimerRunnable implements Runnable {
	final DisclaimerLayoutListener owner;
	
	HideDisclaimerRunnable(DisclaimerLayoutListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.disclaimerView.slideOut();
		owner.disclaimerView.slideOutPending = false;
	}
}
