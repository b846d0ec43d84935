/*
 * Handles the card-id response started by CardPaymentProcessor.startAuthorization. On success it
 * wraps the credit_card_id value in a CardIdResult, using null when the key is missing or JSON
 * null, stores it for this card on the data handler, and passes the raw JSON to the listener. On
 * failure it builds a PaymentError, a no-response error when no body came back, and reports it
 * first to the data handler and then to the listener.
 */
package app.payment.card;

import app.model.CardIdResult;
import app.model.CardReadData;
import app.model.PaymentError;
import app.network.ApiClient;

import org.json.JSONObject;

class CardIdCallback implements ApiClient.ResponseHandler { //card-id response

    CardIdCallback(CardPaymentProcessor p, CardReadData c, CardPaymentProcessor.CardPaymentListener l ) {
        this.processor = p;
        this.cardData = c;
        this.listener = l;
    }

    final CardPaymentProcessor processor;
    final CardReadData cardData;
    final CardPaymentProcessor.CardPaymentListener listener;

    @Override
    public void onSuccess(int code, JSONObject jsonObject) {
        String fingerPrint = jsonObject.isNull("credit_card_id") ? null : jsonObject.optString("credit_card_id");
        CardIdResult result = new CardIdResult(fingerPrint);
        processor.device.setCardIdResult(cardData, result);
        listener.onResponse(jsonObject);
        return;
    }

    @Override
    public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
        PaymentError result = null;
        if (errorResponse == null) {
            result = PaymentError.noResponse();
        } else {
            result = new PaymentError(errorResponse, throwable);
        }
        processor.device.reportError(cardData, result);
        listener.onError(result);
    }

}
