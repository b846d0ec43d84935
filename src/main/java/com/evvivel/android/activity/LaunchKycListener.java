/*
 * Handles the notification view shown on LaunchActivity. Either action first hides it; the
 * call-to-action then also starts KYCInterstitialActivity from that activity.
 */
package com.evvivel.android.activity;

import android.content.Intent;

import com.evvivel.android.payments.KYCInterstitialActivity;
import com.evvivel.android.view.NotificationView;

class LaunchKycListener implements NotificationView.NotificationViewListener {
	final LaunchActivity activity;

	LaunchKycListener(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCtaClicked() {
		activity.notificationView.hide();
		Intent intent = new Intent(activity, KYCInterstitialActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onDismissClicked() {
		activity.notificationView.hide();
	}
}
