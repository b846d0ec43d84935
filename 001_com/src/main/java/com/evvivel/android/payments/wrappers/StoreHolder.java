package com.evvivel.android.payments.wrappers;

import app.model.CardReadData;

/**
 * Holds the CardReadData given at construction; there is no getter, only the protected field.
 */
public class StoreHolder {
    protected CardReadData store;

    public StoreHolder(CardReadData store) {
        this.store = store;
    }
}
