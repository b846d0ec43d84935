/*
 * Runs a card payment from reader data to server response. processSwipe validates the reader's
 * map, builds a SWIPE CardReadData with the masked PAN and calls processTransaction, which asks
 * the data handler for a token through a CardTokenCallback. Depending on the input mode set here,
 * that callback either calls startAuthorization, whose card-id request CardIdCallback answers, or
 * sends the authorization itself. Validation errors in processSwipe and startAuthorization go to
 * the data handler before the listener. reportSummary sends timing data and drops the outcome.
 */
package app.payment.card;

import app.PaymentTerminal;
import app.card.data.CardDataHandler;
import app.card.data.CardDataUtils;
import app.device.ResponseKey;
import app.reader.core.types.SwipeMode;
import app.model.CardReadData;
import app.model.CardReaderConnection;
import app.model.PaymentError;
import app.network.ApiClient;
import app.network.CardDecoder;
import app.payment.core.PaymentOptions;
import app.network.RequestBuilder;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

/**
 * Validates swiped or entered card data and runs the token, card-id and
 * authorization requests for it.
 */


public class CardPaymentProcessor {

    /**
     * Null until setInputMode is called. CardTokenCallback compares it with ==, so null or any
     * mode other than CARD_READER_FOR_TOKENIZING ends the flow with onComplete once the token
     * arrives.
     */
    PaymentOptions.CardInputMode inputMode;
    CardReaderConnection reader = null;
    /**
     * Package-private so the callbacks can store results and report errors through it.
     */
    CardDataHandler device = null;
    CardDecoder decoder = null;

    public interface CardPaymentListener {
        public void onComplete();
        public void onError(PaymentError e);
        public void onResponse(JSONObject jsonObject);
    };

    public CardPaymentProcessor(CardReaderConnection reader, CardDataHandler device)
    {
        this.reader  = reader;
        this.device  = device;
        // The decoder is built from the same reader connection, and its state goes into every
        // authorization field set.
        this.decoder = new CardDecoder(reader);
    }

    public void setInputMode(PaymentOptions.CardInputMode mode) {
        inputMode = mode;
    }

    public PaymentError checkSwipe(CardReadData cardData) {
       return validateTrack(cardData.getData());
    }

    /**
     * Checks run in a fixed order and the first failure is returned. An ErrorCode entry from the
     * reader comes first, then a missing full name gives invalidCard, then a missing
     * EncryptedTrack or KSN gives invalidTrack. Null means the data is valid. Track and KSN must
     * be Strings, or the casts throw.
     */
    public PaymentError validateTrack(Map<ResponseKey, Object> response) {
        if (response.get(ResponseKey.ErrorCode) != null) {
            return PaymentError.fromResponse(response);
        }

        String fullName = CardDataUtils.getFullName(response);
        if (fullName == null) {
            return PaymentError.invalidCard();
        }
        String track = (String)response.get(ResponseKey.EncryptedTrack);
        if (track == null) {
            return PaymentError.invalidTrack();
        }

        String keyId = (String)response.get(ResponseKey.KSN);
        if (keyId == null) {
            return PaymentError.invalidTrack();
        }
        return null;
    }

    public void processSwipe(Map<ResponseKey, Object> response, String sessionKey, BigDecimal amount, String description, long timestamp, boolean manualEntry, CardPaymentListener l) {
        // On failure the flow stops here and no token is requested.
        PaymentError error = validateTrack(response);
        if (error != null) {
            device.reportError(error);
            l.onError(error);
            return;
        }
        String lastName = CardDataUtils.getLastName(response);
        String firstName = CardDataUtils.getFirstName(response);
        // Only the masked PAN is kept as the card number, and the full response map travels with
        // it.
        String masked = maskCardNumber(CardDataUtils.getPan(response));
        CardReadData data = new CardReadData(lastName, firstName, masked, SwipeMode.SWIPE, response);

        processTransaction(data, sessionKey, amount, description, timestamp, manualEntry, l);
        return;
    }

    public void processTransaction(CardReadData cardData, String sessionKey, BigDecimal amount, String description, long timestamp, boolean manualEntry, CardPaymentListener l) {
        CardTokenCallback transaction = new CardTokenCallback(this, cardData, sessionKey, amount, description, timestamp, manualEntry, l);
        // The token arrives later through the callback, which carries every transaction argument
        // forward.
        device.requestToken( transaction );
    }

    public void reportSummary(Long start, Long end, Map<ResponseKey, Object> response) {
        Map<String, Object> fields = RequestBuilder.buildSummary(start, end, response);
        // Fire and forget: EmptyResponseCallback discards both success and failure.
        ApiClient.sendReport(reader, fields, new EmptyResponseCallback(this));
    }


    /**
     * Drops every F character, then keeps the last four characters and replaces the rest with X.
     * For example, 1234567890123456F loses the F, leaving 16 digits, and becomes XXXXXXXXXXXX3456.
     * Values of four or fewer characters after removal, such as 12F, come back as 12, and null
     * comes back as null.
     */
    public String maskCardNumber(String value) {
        if (value == null) {
            return value;
        }
        value = value.replace("F", "");
        int length = value.length();
        if (length > 4) {
            int hashLen = length - 4;
            // A new char array is filled with \0, so replacing that character yields hashLen
            // copies of X.
            String mask = new String(new char[hashLen]).replace('\0', 'X');
            return mask + value.substring(hashLen);
        } else {
            return value;
        }
    }

    /**
     * Validates the card data and, if it is valid, requests the card id.
     */


    final void startAuthorization(CardReadData cardData, PaymentTerminal terminal, String sessionKey, BigDecimal amount, String description, long timestamp, boolean manualEntry, CardPaymentListener l) {
        // The terminal is set before validation, so the handler holds it even when this call
        // fails.
        device.setTerminal(terminal);

        PaymentError error = checkSwipe(cardData);
        if (error != null) {
            device.reportError(cardData, error);
            l.onError(error);
            return;
        }

        Map<String, Object> fields;
        // CardTokenCallback uses the same field builder for its direct authorization, while here
        // the fields feed the card-id request.
        fields = RequestBuilder.buildAuthorization(cardData, decoder.getDecoderState(),
                sessionKey, amount, description,
                timestamp, manualEntry);
        ApiClient.sendCardId(reader, fields, new CardIdCallback(this,cardData, l));
    }
}
