/*
 * Delivers the authorization response to the listener held by the CardTokenCallback that sent the
 * request. Success passes the JSON unchanged. A failure with a body becomes a PaymentError built
 * from that body and the throwable, and a failure without a body becomes an unknown error.
 */
package app.payment.card;

import app.model.PaymentError;
import app.network.ApiClient;

import org.json.JSONObject;

class ResponseCallback implements  ApiClient.ResponseHandler { //authorization response

    ResponseCallback(CardTokenCallback t) {
        this.transaction = t;
    }

    final CardTokenCallback transaction;

    @Override
    public void onSuccess(int code, JSONObject jsonObject) {
        transaction.listener.onResponse(jsonObject);
    }

    @Override
    public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
        if (errorResponse != null) {
            transaction.listener.onError(new PaymentError(errorResponse, throwable));
        } else {
            transaction.listener.onError(PaymentError.unknownError());
        }
    }
}
