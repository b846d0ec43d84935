/*
 * Adapts the Retrofit callback for a card reader order status update to a PaymentCallback<Void>.
 * Success discards the response body and reports null, and failure wraps the RetrofitError in a
 * PaymentException. With a null callback both outcomes are dropped.
 */
package app.http.client;

import com.evvivel.services.http.CardAppHttp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class CardReaderOrderUpdateCallback implements Callback<CardAppHttp.UpdateCardReaderOrderResponse> {
    
    final PaymentClient client;
    final PaymentCallback<Void> callback;
    
    CardReaderOrderUpdateCallback(PaymentClient client, PaymentCallback<Void> callback) {
        this.client = client;
        this.callback = callback;
    }
    
    @Override
    public void success(CardAppHttp.UpdateCardReaderOrderResponse result, Response response) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    } 

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onFailure(new PaymentException(error));
        }
    } 
}
