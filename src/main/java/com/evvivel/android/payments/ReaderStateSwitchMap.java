/*
 * Builds a table from each ReaderState ordinal to a fixed case number from 1 to 11. A switch can
 * then branch on these numbers rather than on ordinals, which depend on the order of declaration
 * in the enum.
 */
package com.evvivel.android.payments;

import app.reader.core.types.ReaderState;

/**
 * Maps reader states to the case indices of a switch over them.
 */
class ReaderStateSwitchMap {
    /**
     * Sized to the number of ReaderState constants present at runtime. Any entry not filled below
     * stays 0, which matches no case.
     */
    static final int[] $SwitchMap$app$reader$core$types$ReaderState = new int[ReaderState.values().length];

    static {
        // Each entry has its own try, so a constant missing from the ReaderState class loaded at
        // runtime throws NoSuchFieldError for that line only. Its entry stays 0 and the rest are
        // still filled: with CONNECTED absent, NOT_CONNECTED still maps to 1 and
        // CONFIGURING_READER to 3.
        try {
            $SwitchMap$app$reader$core$types$ReaderState[ReaderState.NOT_CONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$reader$core$types$ReaderState[ReaderState.CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$reader$core$types$ReaderState[ReaderState.CONFIGURING_READER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$reader$core$types$ReaderState[ReaderState.WAITING_FOR_CARD.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$reader$core$types$ReaderState[ReaderState.SWIPE_ERROR_SWIPE_AGAIN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$reader$core$types$ReaderState[ReaderState.SHOULD_NOT_SWIPE_EMV_CARD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$reader$core$types$ReaderState[ReaderState.CHIP_ERROR_SWIPE_CARD.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$reader$core$types$ReaderState[ReaderState.CHECK_CARD_ORIENTATION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$reader$core$types$ReaderState[ReaderState.AUTHORIZING.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$reader$core$types$ReaderState[ReaderState.TOKENIZING.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$reader$core$types$ReaderState[ReaderState.CARD_DIPPED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
    }
}
