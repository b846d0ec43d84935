/*
 * Sets name and user_id; the user id is stored as the given string, not converted from a number.
 */
package com.evvivel.client.request;

public class GatewayFields extends BaseRequest {
    public void setName(String name) {
        this.params.setName(name);
    }

    public void setUserId(String userId) {
        this.params.setUserId(userId);
    }
}
