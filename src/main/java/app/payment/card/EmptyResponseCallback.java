/*
 * Receives the summary report response from CardPaymentProcessor.reportSummary. Both handlers are
 * empty, so neither success nor failure reaches the processor or any listener.
 */
package app.payment.card;

import app.network.ApiClient;

import org.json.JSONObject;

class EmptyResponseCallback implements  ApiClient.ResponseHandler { //summary report response, ignored

    EmptyResponseCallback(CardPaymentProcessor p ) {
        this.processor = p;
    }

    final CardPaymentProcessor processor;

    @Override
    public void onSuccess(int code, JSONObject jsonObject) {
    }

    @Override
    public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
    }
}
