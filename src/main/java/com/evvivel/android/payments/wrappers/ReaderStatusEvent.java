package com.evvivel.android.payments.wrappers;

import app.reader.core.types.ReaderState;

/**
 * Posted on the event bus whenever the card reader's state changes. Holds the ReaderState given at
 * construction; getStatus returns that same reference.
 */
public class ReaderStatusEvent {
    protected ReaderState status;

    public ReaderStatusEvent(ReaderState status) {
        this.status = status;
    }

    public ReaderState getStatus() {
        return status;
    }
}
