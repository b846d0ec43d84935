/*
 * Adapts the Retrofit callback for the me request to a MasterlockCallback. It hands the MeResponse
 * through unchanged on success and wraps a RetrofitError in a MasterlockException on failure. A
 * null callback drops both outcomes.
 */
package app.http.client;

import com.evvivel.services.http.MasterlockHttp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class MeCallback implements Callback<MasterlockHttp.MeResponse> {
    
    final MasterlockClient client;
    final MasterlockCallback<MasterlockHttp.MeResponse> callback;
    
    MeCallback(MasterlockClient client, MasterlockCallback<MasterlockHttp.MeResponse> callback) {
        this.client = client;
        this.callback = callback;
    }
    
    @Override
    public void success(MasterlockHttp.MeResponse result, Response response) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    } 

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onFailure(new MasterlockException(error));
        }
    } 
}
