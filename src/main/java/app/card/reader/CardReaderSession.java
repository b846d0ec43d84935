/*
 * Session contract covering input-mode selection, connect, disconnect and release.
 */
package app.card.reader;

import app.payment.core.PaymentOptions;

public interface CardReaderSession {
    void setListener(PaymentOptions.CardInputMode cardInputMode);

    void connect();

    void disconnect();

    void release();
}
