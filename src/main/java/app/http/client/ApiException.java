/*
 * Base for API errors that classifies a failed Retrofit call and hands the response body to a
 * subclass's parseBody for decoding.
 */
package app.http.client;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Logger;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class ApiException extends Exception {

    protected ErrorKind kind = ErrorKind.GENERAL;
    protected Integer statusCode = 500;
    
    protected ApiException(String message) {
        super(message);
    }
    
    /**
     * A network failure or a missing response sets kind NETWORK and keeps the default status 500.
     * Otherwise the real status is kept, and body read or parse errors, including a null body, are
     * only logged. parseBody runs inside this constructor, before subclass field initializers, so
     * fields it sets must have no initializers.
     */
    protected ApiException(RetrofitError cause) {
        super(cause.getMessage());
        Response r = cause.getResponse();
        if (cause.getKind() == RetrofitError.Kind.NETWORK || r == null) {
            this.kind = ErrorKind.NETWORK;
            return;
        }
        
        this.statusCode = r.getStatus();
        try {
            InputStream s = r.getBody().in();
            parseBody(new InputStreamReader(s));
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).warning(ex.getMessage());
        }
    }
    
    abstract protected void parseBody(InputStreamReader in);
    
    public ErrorKind getKind() {
        return kind;
    }
    
    public Integer getStatusCode() {
        return statusCode;
    }
}
