/*
 * Slides the disclaimer view back in when its OK view is clicked.
 */
package com.evvivel.android.view;

import android.view.View;

class DisclaimerOkClickListener implements View.OnClickListener {
	final DemoDisclaimerView disclaimerView;
	
	DisclaimerOkClickListener(DemoDisclaimerView disclaimerView) {
		this.disclaimerView = disclaimerView;
	}
	
	@Override
	public void onClick(View view) {
		disclaimerView.slideIn();
	}
}
