package com.evvivel.android.payments.wrappers;

import app.model.PaymentError;

/**
 * Holds the PaymentError given at construction; getService returns that same reference.
 */
public class ServiceHolder {
    protected PaymentError service;

    public ServiceHolder(PaymentError service) {
        this.service = service;
    }

    public PaymentError getService() {
        return service;
    }
}
