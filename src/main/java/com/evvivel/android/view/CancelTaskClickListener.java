/*
 * Closes the task-creation dialog when its negative button is pressed, by dismissing the dialog
 * interface the callback receives.
 */
package com.evvivel.android.view;

import android.content.DialogInterface;

class CancelTaskClickListener implements DialogInterface.OnClickListener {
	
	final CreateTaskDialog dialog;
	
	CancelTaskClickListener(CreateTaskDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
