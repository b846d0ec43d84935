package com.evvivel.android.payments.wrappers;

import vendor.payments.sdk.session.PaymentSession;

/**
 * Holds the PaymentSession given at construction; getSession returns that same reference.
 */
public class SessionHolder {
    protected PaymentSession session;

    public SessionHolder(PaymentSession session) {
        this.session = session;
    }

    public PaymentSession getSession() {
        return session;
    }
}
