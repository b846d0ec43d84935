package app.reader.core.types;

/**
 * States of the card reader and of the payment on it, as the SDK reports them to its handler.
 */
public enum ReaderState {
    NOT_CONNECTED, CONNECTED, CONFIGURING_READER, WAITING_FOR_CARD, SWIPE_DETECTED, SWIPE_ERROR_SWIPE_AGAIN,
    SHOULD_NOT_SWIPE_EMV_CARD, CHIP_ERROR_SWIPE_CARD, CHECK_CARD_ORIENTATION, CARD_DIPPED,
    TOKENIZING, AUTHORIZING, STOPPED
}
