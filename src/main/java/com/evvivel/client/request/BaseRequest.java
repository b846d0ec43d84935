/*
 * Subclass setters write typed values into one shared RequestParams, addParams merges raw entries
 * into it, and getParams returns its live map.
 */
package com.evvivel.client.request;

import java.util.Map;

public abstract class BaseRequest {
    protected final RequestParams params = new RequestParams();

    public void addParams(Map<String, String> params) {
        this.params.putAllParams(params);
    }

    public Map<String, String> getParams() {
        return this.params.getParams();
    }
}
