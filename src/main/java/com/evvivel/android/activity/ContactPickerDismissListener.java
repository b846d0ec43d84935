/*
 * Dialog button handler that closes the dialog it belongs to, whichever button was pressed, and
 * keeps its ContactPickerActivity.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class ContactPickerDismissListener implements DialogInterface.OnClickListener {
	final ContactPickerActivity activity;

	ContactPickerDismissListener(ContactPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
