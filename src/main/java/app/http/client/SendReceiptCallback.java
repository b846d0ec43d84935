/*
 * Adapts the Retrofit String callback of a receipt request to a PaymentCallback<String>. It
 * forwards the converted body as is on success and a PaymentException on failure. With a null
 * callback nothing happens.
 */
package app.http.client;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SendReceiptCallback implements Callback<String> {
    
    final PaymentClient client;
    final PaymentCallback<String> callback;
    
    SendReceiptCallback(PaymentClient client, PaymentCallback<String> callback) {
        this.client = client;
        this.callback = callback;
    }
    
    @Override
    public void success(String result, Response response) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    } 

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onFailure(new PaymentException(error));
        }
    } 
}
