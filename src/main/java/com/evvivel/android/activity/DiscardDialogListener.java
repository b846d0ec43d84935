/*
 * Handles the discard choice. It clears the receipt activity's client value and id, marks the
 * number field unmodified, calls shouldShowCompanyInfo, then dismisses the dialog.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class DiscardDialogListener implements DialogInterface.OnClickListener {

	final DeleteReceiptClickListener holder;

	DiscardDialogListener(DeleteReceiptClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The activity is reached through the DeleteReceiptClickListener that created this
		// listener.
		this.holder.activity.clientValue = null;
		this.holder.activity.clientId = null;
		this.holder.activity.numberEdit.setModified(false);
		this.holder.activity.shouldShowCompanyInfo();

		dialog.dismiss();
	}
}
