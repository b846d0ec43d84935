/*
 * Adapts the Retrofit callback of a dip payment to a PaymentCallback<Transaction[]>. On success it
 * passes on the response's transactions array unchanged, which Gson leaves null if the field is
 * absent. On failure it passes a PaymentException built from the RetrofitError. A null callback
 * makes both outcomes no-ops.
 */
package app.http.client;

import com.evvivel.services.entities.cardapp.Transaction;
import com.evvivel.services.http.CardAppHttp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class DipPaymentCallback implements Callback<CardAppHttp.PaymentResponse> {
    
    final PaymentClient client;
    final PaymentCallback<Transaction[]> callback;
    
    DipPaymentCallback(PaymentClient client, PaymentCallback<Transaction[]> callback) {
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
