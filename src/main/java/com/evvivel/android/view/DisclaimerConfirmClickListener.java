/*
 * Dismisses the clicked dialog, then forwards the click to the disclaimer view's
 * skipClickListener, if one is set, passing the disclaimer view as the clicked view.
 */
package com.evvivel.android.view;

import android.content.DialogInterface;

class DisclaimerConfirmClickListener implements DialogInterface.OnClickListener {
	final DemoDisclaimerView disclaimerView;
	
	DisclaimerConfirmClickListener(DemoDisclaimerView disclaimerView) {
		this.disclaimerView = disclaimerView;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (disclaimerView.skipClickListener != null) {
			disclaimerView.skipClickListener.onClick(disclaimerView);
		}
	}
}
