/*
 * Adds request signing to the OkHttp client: intercept passes each request through sign, which
 * copies it into a builder the Authorizer may alter, then stamps the factory's User-Agent. The
 * ReauthorizeHandler is consulted only after a 401 comes back, and only then is the request sent a
 * second time.
 */
package app.http.client;

import com.evvivel.client.transport.Authorizer;
import com.evvivel.client.transport.ReauthorizeHandler;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.logging.Logger;

/**
 * Signs each request and sets the User-Agent. On a 401 it retries once if the handler allows it.
 */
class SigningInterceptor implements Interceptor {
    
    /**
     * Only its userAgent is used, read afresh on each request.
     */
    final ApiClientFactory client;
    final Authorizer signer;
    final ReauthorizeHandler retryPolicy;
    
    SigningInterceptor(ApiClientFactory client, Authorizer signer, ReauthorizeHandler retryPolicy) {
        this.client = client;
        this.signer = signer;
        this.retryPolicy = retryPolicy;
    }
    
    /**
     * A failing signer is only logged; the request is still built and sent with whatever the
     * signer set before the exception. A null signer yields an unaltered copy.
     */
    private Request sign(Request request) {
        Request.Builder b = request.newBuilder();
        
        try {
            if (this.signer != null) {
                this.signer.authorizeRequest(b);
            }
        } catch (Exception e) {
            Logger.getLogger(SigningInterceptor.class.getName()).warning(
                "could not sign request with "+this.signer
            );
        } 
        
        return b.build();
    }
    
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // sign the request and send
        Request signed = sign(chain.request())
            .newBuilder()
            .header("User-Agent", this.client.userAgent)
            .build();
        Response resp = chain.proceed(signed);
        if (resp.code() == HttpURLConnection.HTTP_UNAUTHORIZED && this.retryPolicy != null && this.retryPolicy.canReauthorize()) {
            // The retry signs the original request afresh and happens at most once. Its response
            // replaces the 401.
            resp.body().close();
            return chain.proceed(sign(chain.request())
                .newBuilder()
                .header("User-Agent", this.client.userAgent)
                .build());
        }
        return resp;
    }
}
