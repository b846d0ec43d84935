/*
 * Holds the result of creating a system, read from three string children of its element: the
 * domain, an access token and its token secret, each exposed unchanged by a getter.
 */
package com.evvivel.client.models;

import org.w3c.dom.Element;

public class SystemCreateModel extends BaseModel {
    private String domain;
    private String accessToken;

    private String accessTokenSecret;

    public SystemCreateModel(Element xml) {
        super(xml);

        domain = getStringElement("domain");
        accessToken = getStringElement("access_token");
        accessTokenSecret = getStringElement("access_token_secret");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    public String getDomain() {
        return domain;
    }
}
