/*
 * Confirms a rate change: it dismisses the clicked dialog and then calls saveRate on the stored
 * EditTaskRateDialog.
 */
package com.evvivel.android.view;

import android.content.DialogInterface;

class DisclaimerDialogConfirmListener implements DialogInterface.OnClickListener {
	final EditTaskRateDialog dialog;
	
	DisclaimerDialogConfirmListener(EditTaskRateDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.dialog.saveRate();
	}
}
