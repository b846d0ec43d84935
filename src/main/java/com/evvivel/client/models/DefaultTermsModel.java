/*
 * Holds a default-terms entry from XML as two strings, its type and its message, read from the
 * tags of those names.
 */
package com.evvivel.client.models;

import org.w3c.dom.Element;

public class DefaultTermsModel extends BaseModel {

    private String type;
    private String message;

    public DefaultTermsModel(Element cnode) {
        super(cnode);

        type = getStringElement("type");
        message = getStringElement("message");
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
