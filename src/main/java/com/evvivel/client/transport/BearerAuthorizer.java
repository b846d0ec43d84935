/*
 * Adds an Authorization header of "Bearer " plus the current token to OkHttp builders and
 * HttpURLConnections; setToken changes the token used by every later call.
 */
package com.evvivel.client.transport;

import com.squareup.okhttp.Request;

import java.net.HttpURLConnection;

public class BearerAuthorizer implements Authorizer {

    protected String token;

    public BearerAuthorizer(String token) {
        this.token = token;
    }

    @Override
    public void authorizeConnection(HttpURLConnection connection) throws Exception {
        // addRequestProperty appends rather than replaces, and a null token is concatenated as
        // "Bearer null".
        connection.addRequestProperty("Authorization", "Bearer " + token);
    }

    @Override
    public void authorizeRequest(Request.Builder builder) throws Exception {
        builder.addHeader("Authorization", "Bearer " + token);
    }

    public void setToken(String token) {
        this.token = token;
    }
}
