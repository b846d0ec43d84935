/*
 * Handles the notification view shown on LaunchActivity. Either action first hides it; the
 * call-to-action then also opens the demo invoice using the activity as context.
 */
package com.evvivel.android.activity;

import android.content.Context;

import com.evvivel.android.util.DemoUtils;
import com.evvivel.android.view.NotificationView;

class LaunchNotificationListener implements NotificationView.NotificationViewListener {
	final LaunchActivity activity;

	LaunchNotificationListener(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCtaClicked() {
		activity.notificationView.hide();
		DemoUtils.openDemoInvoice((Context) activity);
	}

	@Override
	public void onDismissClicked() {
		activity.notificationView.hide();
	}
}
