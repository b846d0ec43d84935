/*
 * Autobill request type whose parameters reach the map only through the inherited addParams.
 */
package com.evvivel.client.request;

public class AutobillFields extends BaseRequest {
    public ProjectsRequest getProjects() {
        throw new NullPointerException();
    }
}
