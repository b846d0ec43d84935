/*
 * Handles the two buttons of the card-reader NotificationView in InvoiceDetailActivity. The call
 * to action opens CardReaderFeatureTourActivity, and both buttons hide the notification.
 */
package com.evvivel.android.activity;

import android.content.Intent;

import com.evvivel.android.payments.CardReaderFeatureTourActivity;
import com.evvivel.android.view.NotificationView;

class CardReaderNotificationListener implements NotificationView.NotificationViewListener {
    final InvoiceDetailActivity activity;

    CardReaderNotificationListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCtaClicked() {
        Intent intent = new Intent(this.activity, CardReaderFeatureTourActivity.class);
        activity.startActivity(intent);
        // The banner is hidden after startActivity, so it is gone when the user comes back.
        activity.notificationView.hide();
    }

    @Override
    public void onDismissClicked() {
        activity.notificationView.hide();
    }
}
