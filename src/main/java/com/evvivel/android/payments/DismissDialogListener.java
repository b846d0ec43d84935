/*
 * Dialog button handler whose only action is to dismiss the dialog that was clicked.
 */
package com.evvivel.android.payments;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final PaymentAmountActivity activity;

	DismissDialogListener(PaymentAmountActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
