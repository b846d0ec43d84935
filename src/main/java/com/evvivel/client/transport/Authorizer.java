/*
 * Adds credentials to an outgoing call, either an OkHttp Request.Builder or an HttpURLConnection;
 * both hooks may throw.
 */
package com.evvivel.client.transport;

import com.squareup.okhttp.Request;

import java.net.HttpURLConnection;

public interface Authorizer {

    void authorizeRequest(Request.Builder builder) throws Exception;

    void authorizeConnection(HttpURLConnection connection) throws Exception;
}
