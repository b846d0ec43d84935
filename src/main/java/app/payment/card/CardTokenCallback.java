/*
 * Carries one transaction's arguments from the token request to the next step and is passed to the
 * data handler's requestToken. When the token arrives, it stores the token and the card data on
 * the handler, then branches on the processor's input mode. In tokenizing mode, a swiped card goes
 * through startAuthorization and its card-id request. Any other swipe mode is checked again and
 * sent straight for authorization, with ResponseCallback reading the listener back from this
 * object. Other input modes just complete.
 */
package app.payment.card;

import app.payment.TokenService;
import app.reader.core.types.ReaderState;
import app.reader.core.types.SwipeMode;
import app.model.CardReadData;
import app.model.PaymentError;
import app.network.ApiClient;
import app.payment.core.PaymentOptions;
import app.network.RequestBuilder;

import java.math.BigDecimal;
import java.util.Map;

class CardTokenCallback implements TokenService.TokenListener {

    CardTokenCallback(CardPaymentProcessor p, CardReadData c, String s, BigDecimal b, String s1, long l, boolean b1, CardPaymentProcessor.CardPaymentListener l1) {
        this.processor = p;
        this.cardData = c;
        this.sessionKey = s;
        this.amount = b;
        this.description = s1;
        this.timestamp = l;
        this.manualEntry = b1;
        this.listener = l1;
    }

    final CardPaymentProcessor processor;
    final CardReadData cardData;
    final String sessionKey;
    final BigDecimal amount;
    final String description;
    final long timestamp;
    final boolean manualEntry;
    final CardPaymentProcessor.CardPaymentListener listener;

    @Override
    public void onToken(String token) {
        // A null token keeps whatever token cardData already held.
        if (token != null) {
          cardData.setToken(token);
        }
        // The card data is stored before the mode is checked, so every branch leaves it on the
        // handler.
        processor.device.setCardData(cardData);
        if (processor.inputMode == PaymentOptions.CardInputMode.CARD_READER_FOR_TOKENIZING) {
            if (cardData.getSwipeMode() == SwipeMode.SWIPE) {
                processor.device.setStatus(ReaderState.TOKENIZING);
                processor.startAuthorization(cardData, processor.device.getTerminal(),
                         sessionKey , amount, description, timestamp, manualEntry, listener );
            } else {
                // A failure here goes only to the listener, and no request is sent.
                PaymentError error = processor.checkSwipe(cardData);
                if (error != null) {
                    listener.onError(error);
                } else {
                    // The status becomes AUTHORIZING before the request is sent, while the swipe
                    // branch above sets TOKENIZING instead.
                    processor.device.setStatus(ReaderState.AUTHORIZING);
                    Map<String, Object> fields = RequestBuilder.buildAuthorization(cardData,
                            processor.decoder.getDecoderState(),
                            sessionKey, amount, description, timestamp, manualEntry);
                    ApiClient.sendAuthorization(processor.reader, fields, new ResponseCallback(this));
                }
            }
        } else {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

}
