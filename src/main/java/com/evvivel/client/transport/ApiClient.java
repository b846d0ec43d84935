/*
 * Transport contract: XML or multipart POSTs return a parsed DOM Document, postForBytes returns
 * raw bytes with their content type, and setters install user agent and authorization handlers.
 */
package com.evvivel.client.transport;

import com.evvivel.client.response.ApiException;

import org.w3c.dom.Document;

public interface ApiClient {

    Document postXml(String url, String xml) throws ApiException;

    Document postMultipart(String url, String param, byte[] contents) throws ApiException;

    void setUserAgent(String userAgent);

    ApiResponse postForBytes(String url, String xml) throws ApiException;

    void setConnectionAuthorizer(Authorizer signer);

    void setReauthorizer(ReauthorizeHandler reauthorizeHandler);
}
