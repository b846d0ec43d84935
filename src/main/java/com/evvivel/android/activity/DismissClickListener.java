/*
 * Dialog button listener whose click just dismisses the dialog it was pressed on and leaves the
 * screen as it is.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final TaxesAndCurrencyActivity activity;

	DismissClickListener(TaxesAndCurrencyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
