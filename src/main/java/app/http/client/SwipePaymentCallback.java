/*
 * Adapts the Retrofit callback of a swipe payment to a PaymentCallback<Transaction[]>. It forwards
 * the response's transactions array unchanged, possibly null, on success and a PaymentException on
 * failure. It behaves exactly like DipPaymentCallback, and a null callback drops both outcomes.
 */
package app.http.client;

import com.evvivel.services.entities.cardapp.Transaction;
import com.evvivel.services.http.CardAppHttp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SwipePaymentCallback implements Callback<CardAppHttp.PaymentResponse> {
    
    final PaymentClient client;
    final PaymentCallback<Transaction[]> callback;
    
    SwipePaymentCallback(PaymentClient client, PaymentCallback<Transaction[]> callback) {
        this.client = client;
        this.callback = callback;
    }
    
    @Override
    public void success(CardAppHttp.PaymentResponse result, Response response) {
        if (callback != null) {
            callback.onSuccess(result.transactions);
        }
    } 

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onFailure(new PaymentException(error));
        }
    } 
}
