/*
 * Dialog button handler that closes the dialog it belongs to, whichever button was pressed, and
 * keeps its ConfirmPasswordActivity.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class ConfirmPasswordDismissListener implements DialogInterface.OnClickListener {
	final ConfirmPasswordActivity activity;

	ConfirmPasswordDismissListener(ConfirmPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
