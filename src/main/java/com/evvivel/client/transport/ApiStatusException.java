/*
 * Unchecked exception for a non-2xx HTTP status: a 404 gives the message "Status code: 404" and
 * getStatusCode returns 404.
 */
package com.evvivel.client.transport;

public class ApiStatusException extends RuntimeException {

    private int statusCode;

    public ApiStatusException(int statusCode) {
        super("Status code: " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
