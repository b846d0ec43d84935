/*
 * Receives notice that a payment started or failed, with an optional error type.
 */
package com.evvivel.android.payments;

public interface PaymentCallback {
    void onPaymentStarted(PaymentContext paymentContext);

    void onPaymentFailed(String error, String errorType);
}
