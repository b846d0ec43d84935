package com.evvivel.android.payments.wrappers;

import app.model.CardReadData;

/**
 * Posted on the event bus when the card reader has read a card. Holds the CardReadData given at
 * construction; there is no getter, only the protected field.
 */
public class CardReadEvent {
    protected CardReadData cardReadData;

    public CardReadEvent(CardReadData cardReadData) {
        this.cardReadData = cardReadData;
    }
}
