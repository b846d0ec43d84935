/*
 * Only dismisses the dialog that was clicked; the stored EditTaskRateDialog is not used by
 * onClick.
 */
package com.evvivel.android.view;

import android.content.DialogInterface;

class DisclaimerDialogDismissListener implements DialogInterface.OnClickListener {
	final EditTaskRateDialog dialog;

	DisclaimerDialogDismissListener(EditTaskRateDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
