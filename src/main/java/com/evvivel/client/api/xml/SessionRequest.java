/*
 * Builds a session creation request that wraps the given target string in session and target
 * elements, then renders it.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;

/**
 * Creates XML API Request Documents for Sessions
 */
public class SessionRequest extends ApiRequest{

    public String createSession(String target) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "session.create");
        XmlBuilder parent = root.child("session");
        XmlBuilder targetnode = parent.child("target");
        // The target is written unchanged.
        targetnode.setText(target);
        return toXmlString();
    }
}
