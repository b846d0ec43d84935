/*
 * Holds API usage figures, the request limit and the number of requests, each read from an integer
 * child of its element; SystemModel builds one from its api child.
 */
package com.evvivel.client.models;

import org.w3c.dom.Element;

public class SystemApiModel extends BaseModel {
    private Integer requestLimit;
    private Integer requests;

    public SystemApiModel(Element xml) {
        super(xml);

        requestLimit = getIntegerElement("request_limit");
        requests = getIntegerElement("requests");
    }

    public Integer getRequestLimit() {
        return requestLimit;
    }

    public Integer getRequests() {
        return requests;
    }
}
