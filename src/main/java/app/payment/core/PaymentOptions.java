package app.payment.core;

/**
 * How a reader session handles cards and errors.
 */
public class PaymentOptions {

    /**
     * Reading only hands the card data to the handler; tokenizing also gets a token (swipe) or an
     * authorization (dip) for it from the gateway.
     */
    public enum CardInputMode {
        CARD_READER_FOR_READING, CARD_READER_FOR_TOKENIZING
    }

    private final boolean disconnectOnError;

    public PaymentOptions(boolean disconnectOnError) {
        this.disconnectOnError = disconnectOnError;
    }

    public boolean disconnectOnError() {
        return disconnectOnError;
    }
}
