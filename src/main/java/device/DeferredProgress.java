/*
 * Captures one progress status and its text together with the listener they go to, so they can be
 * posted as a Runnable; running it calls that listener's onMessage once with the stored status and
 * text.
 */
package device;

import app.callback2.CardReaderListener;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

/**
 * Delivers a progress message on the main thread.
 */
final class DeferredProgress implements Runnable {

    private final CardReaderBase reader;
    private final CardReaderListener callback;
    private final ProgressMessage status;
    private final String message;

    DeferredProgress(CardReaderBase reader, CardReaderListener callback, ProgressMessage status, String message) {
        this.reader = reader;
        this.callback = callback;
        this.status = status;
        this.message = message;
    }

    @Override
    public void run() {
        callback.onMessage(status, message);
    }
}
