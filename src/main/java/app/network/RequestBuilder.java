/*
 * Turns card data and reader results into string-keyed field maps for the gateway's requests.
 * buildAuthorization fills the common account, amount and payer fields. It then adds either the
 * reader's encrypted card fields or the typed-in card fields, depending on whether the card data
 * carries a reader response map. buildSummary copies a transaction's timing and up to three result
 * values.
 */
package app.network;

import app.device.ResponseKey;
import app.model.CardReadData;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the fields of the gateway's requests.
 */
public class RequestBuilder {

    /**
     * A card for tokenizing or authorizing: the merchant account (sessionKey), the amount in the
     * currency named by description, the payer, and either the reader's encrypted card data or the
     * typed-in card.
     */
    public static Map<String, Object> buildAuthorization(CardReadData cardData, Map<String, Object> decoderState,
                                                         String sessionKey, BigDecimal amount, String description,
                                                         long timestamp, boolean manualEntry) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("account_id", sessionKey);
        // toPlainString keeps the amount free of exponent notation, so new BigDecimal("1E+2") is
        // sent as "100".
        fields.put("amount", amount != null ? amount.toPlainString() : null);
        fields.put("currency", description);
        fields.put("client_timestamp", timestamp);
        fields.put("manual_entry", manualEntry);
        fields.put("user_name", cardData.getName());
        fields.put("email", cardData.getToken());
        fields.put("device", decoderState);
        // A non-null response map selects the reader branch; the manualEntry flag is sent as given
        // and plays no part in the choice.
        Map<ResponseKey, Object> data = cardData.getData();
        if (data != null) {
            fields.put("input_source", String.valueOf(cardData.getSwipeMode()).toLowerCase());
            fields.put("masked_number", cardData.getMaskedNumber());
            fields.put("ksn", data.get(ResponseKey.KSN));
            fields.put("encrypted_track", data.get(ResponseKey.EncryptedTrack));
            fields.put("format_id", data.get(ResponseKey.FormatID));
            // containsKey prefers CardExpDate whenever the key is present, even if its value is
            // null, and only otherwise falls back to the application expiration date.
            Object expiry = data.containsKey(ResponseKey.CardExpDate) ? data.get(ResponseKey.CardExpDate)
                    : data.get(ResponseKey.ApplicationExpirationDate);
            // Keeps the first four characters, so "251231" becomes "2512"; a value shorter than
            // four characters throws StringIndexOutOfBoundsException.
            fields.put("expiration", expiry != null ? expiry.toString().substring(0, 4) : null);
            fields.put("emv_data", data.get(ResponseKey.EMVTLVData));
        } else {
            fields.put("input_source", "manual");
            // Spaces are stripped, so "4111 1111 1111 1111" is sent as "4111111111111111".
            fields.put("cc_number", cardData.getCardNumber() != null ? cardData.getCardNumber().replace(" ", "") : null);
            fields.put("cvv", cardData.getSecurityCode());
            fields.put("expiration_month", cardData.getExpiryMonth());
            fields.put("expiration_year", cardData.getExpiryYear());
            fields.put("postal_code", cardData.getAddress() != null ? cardData.getAddress().getPostalCode() : null);
        }
        return fields;
    }

    /**
     * How long a reader transaction took (milliseconds since the epoch) and how it ended.
     */
    public static Map<String, Object> buildSummary(Long start, Long end, Map<ResponseKey, Object> response) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("start", start);
        fields.put("end", end);
        // Each value present is sent as its toString under the key's own name; a key with no value
        // is left out, and response must not be null.
        for (ResponseKey key : new ResponseKey[]{ResponseKey.ResponseCode, ResponseKey.CardType, ResponseKey.ErrorCode}) {
            if (response.get(key) != null) {
                fields.put(key.toString(), response.get(key).toString());
            }
        }
        return fields;
    }
}
