/*
 * Order states ranked from 0 for CANCELLED to 6 for ACTIVE; Gson reads and writes them by constant
 * name.
 */
package com.evvivel.services.http;

public enum CardReaderOrderStatus {
    CANCELLED(0),
    UNKNOWN(1),
    PENDING(2),
    SHIPPED(3),
    CONNECTED(4),
    CONFIGURED(5),
    ACTIVE(6);

    private int rankedValue;

    private CardReaderOrderStatus(int rankedVal) {
        this.rankedValue = rankedVal;
    }

    public int getRankedValue() {
        return rankedValue;
    }
}
