/*
 * Only dismisses the dialog that was clicked; the stored disclaimer view is not used by onClick.
 */
package com.evvivel.android.view;

import android.content.DialogInterface;

class DisclaimerDismissClickListener implements DialogInterface.OnClickListener {
	final DemoDisclaimerView disclaimerView;

	DisclaimerDismissClickListener(DemoDisclaimerView disclaimerView) {
		this.disclaimerView = disclaimerView;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
