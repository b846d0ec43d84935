/*
 * Adapts the Retrofit callback for sending the KYC confirmation email to a PaymentCallback<Void>.
 * It reports null on success whatever the response body holds, and a PaymentException on failure.
 * Nothing happens when the callback is null.
 */
package app.http.client;

import com.evvivel.services.http.CardAppHttp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class KycEmailCallback implements Callback<CardAppHttp.ConfirmationEmailResponse> {
    
    final PaymentClient client;
    final PaymentCallback<Void> callback;
    
    KycEmailCallback(PaymentClient client, PaymentCallback<Void> callback) {
        this.client = client;
        this.callback = callback;
    }
    
    @Override
    public void success(CardAppHttp.ConfirmationEmailResponse result, Response response) {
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
