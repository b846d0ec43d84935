/*
 * Records the tap on the owning activity, then has that activity open the terminal from the dialog
 * for the tapped view.
 */
package com.evvivel.android.payments;

import android.view.View;

import com.evvivel.android.view.ActionDialog;

class ActivityTapListener implements ActionDialog.ActionItemListener {

	final MobilePaymentsBaseActivity activity;

	ActivityTapListener(MobilePaymentsBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(View view) {
		activity.onViewClicked(view);
		activity.openTerminalFromDialog(view);
	}
}
