/*
 * Captures a command's result map and the listener it goes to, so the pair can be posted as a
 * Runnable; running it passes that same map to the listener's onSettings and does nothing else.
 */
package device;

import java.util.EnumMap;

import app.callback2.CardReaderListener;
import app.device.ResponseKey;

/**
 * Delivers a command result on the main thread.
 */
final class DeferredCommandResult implements Runnable {

    private final CardReaderBase reader;
    private final CardReaderListener callback;
    private final EnumMap<ResponseKey, Object> results;

    DeferredCommandResult(CardReaderBase reader, CardReaderListener callback, EnumMap<ResponseKey, Object> results) {
        this.reader = reader;
        this.callback = callback;
        this.results = results;
    }

    @Override
    public void run() {
        callback.onSettings(results);
    }
}
