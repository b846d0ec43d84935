/*
 * Builds the SDK's error values from three sources: fixed factories pairing a c_2 code with a set
 * message, a gateway error body, and a failed reader response mapped by its error code. Each
 * instance holds a code and message that never change after construction. The code is stored
 * boxed, so getCode returns an Integer.
 */
package app.model;

import app.device.ErrorCode;
import app.device.ResponseKey;
import c.l.a.a.c_2;

import java.util.Map;

import org.json.JSONObject;

/**
 * An error of the payment SDK: a code (the SDK's own, see c_2, or the gateway's error_code) and a
 * message.
 */
public class PaymentError {
    private final Integer code;
    private final String message;

    public PaymentError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * An error answer of the gateway: {"error_code": ..., "error_description": ...}.
     */
    public PaymentError(JSONObject errorResponse, Throwable cause) {
        // optInt and optString fall back when a key is missing or unusable: with no error_code the
        // code is that of c_2.UNKNOWN_ERROR, and with no error_description the message is the
        // cause's message, or a fixed text when cause is null.
        this(errorResponse.optInt("error_code", c_2.UNKNOWN_ERROR.a()), errorResponse.optString("error_description",
                cause != null ? cause.getMessage() : "The payment could not be processed"));
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    private static PaymentError of(c_2 code, String message) {
        return new PaymentError(code.a(), message);
    }

    public static PaymentError createGeneric() {
        return of(c_2.EMV_TRANSACTION_ERROR, "The transaction could not be completed");
    }

    public static PaymentError readerUnavailable() {
        return of(c_2.CARD_READER_INITIALIZATION_ERROR, "The card reader is not available");
    }

    public static PaymentError noResponse() {
        return of(c_2.NO_DATA_RETURNED_ERROR, "The gateway returned no data");
    }

    public static PaymentError unknownError() {
        return of(c_2.UNKNOWN_ERROR, "Unknown error");
    }

    public static PaymentError invalidCard() {
        return of(c_2.CARD_NOT_SUPPORTED, "The card is not supported");
    }

    public static PaymentError invalidTrack() {
        return of(c_2.CARD_READER_GENERAL_ERROR, "The card could not be read");
    }

    public static PaymentError declinedByCard() {
        return of(c_2.DECLINED_BY_CARD, "The card declined the transaction");
    }

    public static PaymentError declinedByIssuer() {
        return of(c_2.CARD_DECLINED_BY_ISSUER, "The issuer declined the transaction");
    }

    /**
     * The error a failed reader command reports, by its reader error code.
     */
    public static PaymentError fromResponse(Map<ResponseKey, Object> response) {
        Object details = response.get(ResponseKey.ErrorDetails);
        Object error = response.get(ResponseKey.ErrorCode);
        // The message prefers the reader's details; with neither details nor an error code it
        // becomes the text "null" from String.valueOf.
        String message = details != null ? details.toString() : String.valueOf(error);
        // Codes are compared with ==, so only the exact ErrorCode constants match; a timeout
        // replaces the message with a fixed text.
        if (error == ErrorCode.ReaderTimeout || error == ErrorCode.TimeoutExpired) {
            return of(c_2.CARD_READER_TIME_OUT_ERROR, "Card reader timed out");
        } else if (error == ErrorCode.CardBlocked || error == ErrorCode.ApplicationBlocked) {
            return of(c_2.CARD_BLOCKED, message);
        } else if (error == ErrorCode.NoMutuallySupportedAIDs || error == ErrorCode.AIDNotInListOfMutuallySupportedAIDs) {
            return of(c_2.INVALID_APPLICATION_ID, message);
        } else if (error == ErrorCode.NonEMVCardOrCardError) {
            return of(c_2.EMV_TRANSACTION_ERROR, message);
        } else if (error == ErrorCode.CardReaderNotConnected) {
            return of(c_2.CARD_READER_STATUS_ERROR, message);
        }
        // Any other code, including a missing one, falls through to the general reader error with
        // the computed message.
        return of(c_2.CARD_READER_GENERAL_ERROR, message);
    }
}
