package app;

import app.reader.api.ReaderCallback;
import app.reader.api.ReaderDevice;

/**
 * The open reader a transaction runs on.
 */
public class PaymentTerminal {
    private final ReaderDevice device;

    public PaymentTerminal(ReaderDevice device) {
        this.device = device;
    }

    /**
     * The reader's transaction protocol, which sends the EMV commands.
     */
    public ReaderCallback getReader() {
        return device.getProtocol();
    }
}
