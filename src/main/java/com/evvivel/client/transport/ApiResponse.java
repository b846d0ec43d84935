/*
 * Holds a response's content type and raw body bytes; getBody returns the stored array itself, not
 * a copy.
 */
package com.evvivel.client.transport;

public class ApiResponse {
    private String contentType;
    private byte[] body;

    public ApiResponse(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }
}
