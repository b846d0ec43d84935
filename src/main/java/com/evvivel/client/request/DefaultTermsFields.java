/*
 * Sets the message and type parameters; a repeated call overwrites the earlier value for that key.
 */
package com.evvivel.client.request;

public class DefaultTermsFields extends BaseRequest {
    public void setMessage(String message) {
        this.params.setMessage(message);
    }

    public void setType(String type) {
        this.params.setType(type);
    }
}
