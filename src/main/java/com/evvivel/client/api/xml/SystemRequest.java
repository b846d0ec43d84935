/*
 * Builds system request documents. Create and update both wrap fields in a system element through
 * addSystemFields and differ only in the method name. The current-system and recent-activity
 * requests carry only the method name.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.BaseRequest;
import com.evvivel.client.request.ProfileFields;

/**
 * Creates XML API Request Documents for Systems
 */
public class SystemRequest extends ApiRequest{

    public String createSystem(ProfileFields r) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "system.create");
        XmlBuilder nestedRoot = root.child("system");
        return addSystemFields(nestedRoot, r);
    }

    public String updateSystem(ProfileFields r) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "system.update");
        XmlBuilder nestedRoot = root.child("system");
        return addSystemFields(nestedRoot, r);
    }

    public String getCurrentSystem() {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "system.current");
        return toXmlString();
    }

    public String getRecentActivity() {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "system.getRecentActivity");
        return toXmlString();
    }

    private String addSystemFields(XmlBuilder nestedRoot, ProfileFields r) {
        XmlBuilder all;
        // Plain params are written first, then address, then notifications.
        all = XmlParamWriter.addFields(nestedRoot, r.getParams());
        BaseRequest addressRequest = r.getAddress();
        if(addressRequest!=null) {
            XmlBuilder address = all.child("address");
            XmlBuilder fields = XmlParamWriter.addFields(address, addressRequest.getParams());
            // fields is the address element again, and parent() returns to system so that
            // notifications becomes a sibling of address rather than nested inside it.
            all = fields.parent();
        }
        BaseRequest notNested = r.getContact();
        if(notNested!=null) {
            // The contact params are written under an element named notifications.
            XmlBuilder alln = all.child("notifications");
            alln = XmlParamWriter.addFields(alln,notNested.getParams());
            alln.parent();
        }
        return toXmlString();
    }
}
