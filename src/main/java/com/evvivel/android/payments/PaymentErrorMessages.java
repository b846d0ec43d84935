/*
 * Maps payment failures to string resource ids for user-facing error text. One source is errors
 * from the card-app service, keyed by an error-type string. The other is PaymentError codes, keyed
 * by number, with a secondary table keyed by message text. Each table is a static HashMap built on
 * first use by its accessor, so the lookups below go through those accessors and never read the
 * fields directly. Any key a table lacks resolves to R.string.checkout_unknown_error.
 */
package com.evvivel.android.payments;

import com.evvivel.android.R;
import com.evvivel.services.entities.cardapp.MessageAndErrorType;
import app.http.client.PaymentException;
import app.model.PaymentError;
import c.l.a.a.c_2;

import java.util.HashMap;
import java.util.Map;

public class PaymentErrorMessages {
    /**
     * Each of these three fields stays null until its accessor fills it in, and is then reused for
     * the life of the process.
     */
    private static Map<String, Integer> cardappErrorMessages;
    private static Map<Integer, Integer> wepayErrorCodes;
    private static Map<String, Integer> wepayErrorMessages;

    /**
     * A missing error object and an errorType that is not in the table both yield the
     * unknown-error string. A null errorType also ends up there, because containsKey(null) is
     * false for this map.
     */
    public static int getCardAppErrorResId(PaymentException e) {
        MessageAndErrorType error = e.getError();
        if (error != null) {
            String errorType = error.errorType;
            return lookup(errorType, cardappErrorMap(), R.string.checkout_unknown_error);
        } else {
            return R.string.checkout_unknown_error;
        }
    }

    private static Map<Integer, Integer> wepayCodeMap() {
        if ( wepayErrorCodes == null ) {
            wepayErrorCodes = new HashMap<>();

            // Various server-side API errors
            wepayErrorCodes.put(1003,
                    R.string.wepay_error_api_1003);
            wepayErrorCodes.put(1008,
                    R.string.wepay_error_api_1008);
            wepayErrorCodes.put(2002,
                    R.string.wepay_error_api_2002);
            wepayErrorCodes.put(2004,
                    R.string.wepay_error_api_2004);
            wepayErrorCodes.put(2005,
                    R.string.wepay_error_api_2005);
            wepayErrorCodes.put(2006,
                    R.string.wepay_error_api_2006);
            wepayErrorCodes.put(2007,
                    R.string.wepay_error_api_2007);
            wepayErrorCodes.put(2008,
                    R.string.wepay_error_api_2008);
            wepayErrorCodes.put(3003,
                    R.string.wepay_error_api_3003);
            wepayErrorCodes.put(3004,
                    R.string.wepay_error_api_3004);

            // WePay SDK errors
            wepayErrorCodes.put(c_2.UNKNOWN_ERROR.a(),
                    R.string.wepay_error_sdk_10000);
            wepayErrorCodes.put(c_2.NO_DATA_RETURNED_ERROR.a(),
                    R.string.wepay_error_sdk_10015);
            wepayErrorCodes.put(c_2.CARD_READER_GENERAL_ERROR.a(),
                    R.string.wepay_error_sdk_10016);
            wepayErrorCodes.put(c_2.CARD_READER_INITIALIZATION_ERROR.a(),
                    R.string.wepay_error_sdk_10017);
            wepayErrorCodes.put(c_2.CARD_READER_TIME_OUT_ERROR.a(),
                    R.string.wepay_error_sdk_10018);
            wepayErrorCodes.put(c_2.CARD_READER_STATUS_ERROR.a(),
                    R.string.wepay_error_sdk_10019);
            wepayErrorCodes.put(c_2.CARD_NOT_SUPPORTED.a(),
                    R.string.wepay_error_sdk_10023);
            wepayErrorCodes.put(c_2.EMV_TRANSACTION_ERROR.a(),
                    R.string.wepay_error_sdk_10024);
            wepayErrorCodes.put(c_2.INVALID_APPLICATION_ID.a(),
                    R.string.wepay_error_sdk_10025);
            wepayErrorCodes.put(c_2.DECLINED_BY_CARD.a(),
                    R.string.wepay_error_sdk_10026);
            wepayErrorCodes.put(c_2.CARD_BLOCKED.a(),
                    R.string.wepay_error_sdk_10027);
            wepayErrorCodes.put(c_2.CARD_DECLINED_BY_ISSUER.a(),
                    R.string.wepay_error_sdk_10028);
            wepayErrorCodes.put(c_2.ISSUER_UNREACHABLE.a(),
                R.string.wepay_error_sdk_10029);
        }
        return wepayErrorCodes;
    }

    /**
     * Secondary table, used only when the code is 1003. Keys must match the message text exactly,
     * including case and the trailing period.
     */
    private static Map<String, Integer> wepayMessageMap() {
        if ( wepayErrorMessages == null ) {
            wepayErrorMessages = new HashMap<>();

            // Looked up by error message when the error code is 1003
            wepayErrorMessages.put("That credit card expiration date has already passed.",
                    R.string.wepay_error_api_2007);
            wepayErrorMessages.put("Invalid credit card number",
                    R.string.wepay_error_api_2008);
        }
        return wepayErrorMessages;
    }

    private static Map<String, Integer> cardappErrorMap() {
        if ( cardappErrorMessages == null ) {
            cardappErrorMessages = new HashMap<>();
            cardappErrorMessages.put("payment_failed", R.string.cardapp_error_payment_failed);
            cardappErrorMessages.put("incoming_payments_paused", R.string.cardapp_error_incoming_payments_paused);
            cardappErrorMessages.put("invalid_amount", R.string.cardapp_error_invalid_amount);
            cardappErrorMessages.put("invoice_forbidden", R.string.cardapp_error_invoice_forbidden);
            cardappErrorMessages.put("invoice_pending", R.string.cardapp_error_invoice_pending);
        }
        return cardappErrorMessages;
    }

    public static int getWepayErrorResId(PaymentError e) {
        // For this value the lookup is by the message text first, then by the number; for every
        // other value it is by the number itself.
        if (e.getCode() == 1003) {
            String errMsg = e.getMessage();
            return lookup(errMsg, wepayMessageMap(),
                    lookup(e.getCode(), wepayCodeMap(), R.string.checkout_unknown_error));
        } else {
            int errCode = e.getCode();
            return lookup(errCode, wepayCodeMap(), R.string.checkout_unknown_error);
        }
    }
    /**
     * Generic lookup that returns defVal when the key is absent. Every value stored in these
     * tables is non-null, so the returned Integer is non-null whenever defVal is, and callers can
     * safely unbox it to int.
     */
    private static <T> Integer lookup(T key, Map<T,Integer> map, Integer defVal ) {
        Integer resId;

        if (map.containsKey(key)) {
            resId = map.get(key);
        } else {
            resId = defVal;
        }
        return resId;
    }
}
