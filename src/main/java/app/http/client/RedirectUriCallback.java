/*
 * Adapts the Retrofit callback of a gateway KYC redirect request to a PaymentCallback<String>. It
 * passes on getRedirectURI() of the response on success and a PaymentException on failure. A null
 * callback drops both outcomes.
 */
package app.http.client;

import com.evvivel.services.http.CardAppHttp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class RedirectUriCallback implements Callback<CardAppHttp.RedirectURIResponse> {
    
    final PaymentClient client;
    final PaymentCallback<String> callback;
    
    RedirectUriCallback(PaymentClient client, PaymentCallback<String> callback) {
        this.client = client;
        this.callback = callback;
    }
    
    @Override
    public void success(CardAppHttp.RedirectURIResponse result, Response response) {
        if (callback != null) {
            callback.onSuccess(result.getRedirectURI());
        }
    } 

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onFailure(new PaymentException(error));
        }
    } 
}
