/*
 * Measures the disclaimer content once it has been laid out and stores its height as the view's
 * slide distance.
 */
package com.evvivel.android.view;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class DisclaimerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final DemoDisclaimerView disclaimerView;
	final LinearLayout contentLayout;
	
	DisclaimerLayoutListener(DemoDisclaimerView disclaimerView, LinearLayout contentLayout) {
		this.disclaimerView = disclaimerView;
		this.contentLayout = contentLayout;
	}

	@Override
	public void onGlobalLayout() {
		// The listener removes itself first, so the measurement and any scheduled hide happen at
		// most once.
		disclaimerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		disclaimerView.slideDistance = contentLayout.getHeight();

		// When a slide-out is pending, the hide is posted to the view's handler 900 ms after the
		// height is known.
		if (disclaimerView.slideOutPending) {
			disclaimerView.getHandler().postDelayed(new HideDisclaimerRunnable(this), 900);
		}
	}
}
