/*
 * Completion handler for the status update that CardReaderUtil.reportBestOrder sends. It carries
 * the status and order id and, on success, stores them as the best order.
 */
package com.evvivel.android.payments;

import android.content.SharedPreferences;

import app.http.client.PaymentCallback;
import app.http.client.PaymentException;

import com.evvivel.services.http.CardReaderOrderStatus;

final class OrderStatusSaveCallback implements PaymentCallback<Void> {

    final SharedPreferences prefs;

    final CardReaderOrderStatus status;

    final long orderId;

    OrderStatusSaveCallback(
            SharedPreferences prefs,
            CardReaderOrderStatus status,
            long orderId
    ) {
        this.prefs = prefs;
        this.status = status;
        this.orderId = orderId;
    }

    @Override
    public void onSuccess(Void arg0) {
        // Saving only on success keeps the stored rank below the reported one after a failure, so
        // a later report of the same status is sent again.
        SharedPreferences.Editor editor = prefs.edit();
        CardReaderUtil.saveBestOrder(status, orderId, editor);
        editor.apply();
    }

    @Override
    public void onFailure(PaymentException error) {
        // No op
    }
}
