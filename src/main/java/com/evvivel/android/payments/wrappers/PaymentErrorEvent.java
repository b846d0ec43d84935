package com.evvivel.android.payments.wrappers;

import app.model.PaymentError;

/**
 * Posted on the event bus when the card reader reports an error other than a time-out. Holds the
 * PaymentError given at construction; getPaymentError returns that same reference.
 */
public class PaymentErrorEvent {
    protected PaymentError paymentError;

    public PaymentErrorEvent(PaymentError paymentError) {
        this.paymentError = paymentError;
    }

    public PaymentError getPaymentError() {
        return paymentError;
    }
}
