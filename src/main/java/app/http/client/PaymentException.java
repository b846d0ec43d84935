/*
 * Payments-side API error whose response body, when present, is decoded by a plain Gson into the
 * MessageAndErrorType exposed by getError.
 */
package app.http.client;

import com.evvivel.services.entities.cardapp.MessageAndErrorType;
import com.google.gson.Gson;

import java.io.InputStreamReader;

import retrofit.RetrofitError;

public class PaymentException extends ApiException {

    protected MessageAndErrorType error;
    
    public PaymentException(RetrofitError cause) {
        super(cause);
    }
    
    @Override
    protected void parseBody(InputStreamReader in) {
        this.error = new Gson().fromJson(in, MessageAndErrorType.class);
    }
    
    /**
     * Returns null for network failures, or when the body could not be read or parsed.
     */
    public MessageAndErrorType getError() {
        return error;
    }
}
