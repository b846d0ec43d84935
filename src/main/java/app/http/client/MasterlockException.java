/*
 * Masterlock-side API error whose response body, when present, is decoded by a plain Gson into the
 * ErrorAndDescription kept in error.
 */
package app.http.client;

import com.evvivel.services.entities.masterlock.ErrorAndDescription;
import com.google.gson.Gson;

import java.io.InputStreamReader;

import retrofit.RetrofitError;

public class MasterlockException extends ApiException {

    protected ErrorAndDescription error;
    
    /**
     * Built from a message only, it keeps kind GENERAL and status 500.
     */
    public MasterlockException(String message) {
        super(message);
    }
    
    @Override
    protected void parseBody(InputStreamReader in) {
        this.error = new Gson().fromJson(in, ErrorAndDescription.class);
    }
    
    public MasterlockException(RetrofitError cause) {
        super(cause);
    }
    

}
