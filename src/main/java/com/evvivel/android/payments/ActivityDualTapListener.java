/*
 * Records the tap on the owning activity, then asks that activity to show its contact dialog for
 * the tapped view.
 */
package com.evvivel.android.payments;

import android.view.View;

import com.evvivel.android.view.ActionDialog;

class ActivityDualTapListener implements ActionDialog.ActionItemListener {

	final MobilePaymentsBaseActivity activity;

	ActivityDualTapListener(MobilePaymentsBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(View view) {
		activity.onViewClicked(view);
		activity.showContactDialog(view);
	}
}
