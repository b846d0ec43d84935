/*
 * Adapts the Retrofit callback of a support key request to a MasterlockCallback<SupportKey>. On
 * success it unwraps the key from the response field of the SupportKeyResponse, and on failure it
 * wraps the RetrofitError in a MasterlockException. A null callback drops both outcomes.
 */
package app.http.client;

import com.evvivel.services.entities.masterlock.SupportKey;
import com.evvivel.services.http.MasterlockHttp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SupportKeyCallback implements Callback<MasterlockHttp.SupportKeyResponse> {
    
    final MasterlockClient client;
    final MasterlockCallback<SupportKey> callback;
    
    SupportKeyCallback(MasterlockClient client, MasterlockCallback<SupportKey> callback) {
        this.client = client;
        this.callback = callback;
    }
    
    @Override
    public void success(MasterlockHttp.SupportKeyResponse result, Response response) {
        if (callback != null) {
            callback.onSuccess(result.response);
        }
    } 

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onFailure(new MasterlockException(error));
        }
    } 
}
