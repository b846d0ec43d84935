/*
 * Filter whose only setter stores the client id as its decimal string under client_id.
 */
package com.evvivel.client.request;

public class ClientIdFilter extends BaseRequest {

    public void setClientId(int clientId) {
        this.params.setClientId(clientId);
    }
}
