/*
 * Wraps one open or close outcome so it can be posted as a Runnable; run hands the stored
 * listener, result flag and message to the reader's finishActivation, which does the delivery.
 */
package device;

import app.callback2.StatusCallback;

/**
 * Delivers an open or close result on the main thread.
 */
final class DeferredActivation implements Runnable {

    private final CardReaderBase reader;
    private final StatusCallback listener;
    private final boolean result;
    private final String message;

    DeferredActivation(CardReaderBase reader, StatusCallback listener, boolean result, String message) {
        this.reader = reader;
        this.listener = listener;
        this.result = result;
        this.message = message;
    }

    @Override
    public void run() {
        reader.finishActivation(listener, result, message);
    }
}
