/*
 * Builds the resource update request, with an optional updated_from element.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;

/**
 * Creates XML API Request Documents for Resources
 */
public class ResourceRequest extends ApiRequest{

    public String getUpdatedResources(String timeUpdated) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "resource.updated");
        // A null timeUpdated omits updated_from entirely. Otherwise the string is written as
        // given, without parsing.
        if(timeUpdated!=null) {
            XmlBuilder updatedFrom = root.child("updated_from");
            updatedFrom.setText(timeUpdated);
        }
        return toXmlString();
    }
}
