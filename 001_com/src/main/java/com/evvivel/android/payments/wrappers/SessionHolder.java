package com.evvivel.android.payments.wrappers;

import app.reader.core.types.ReaderState;

/**
 * Holds the ReaderState given at construction; getSession returns that same reference.
 */
public class SessionHolder {
    protected ReaderState session;

    public SessionHolder(ReaderState session) {
        this.session = session;
    }

    public ReaderState getSession() {
        return session;
    }
}
