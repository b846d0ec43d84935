/*
 * Holds one system activity entry read from its element: a timestamp through the time-date reader,
 * and the details and type as plain strings.
 */
package com.evvivel.client.models;

import java.util.Date;

import org.w3c.dom.Element;

public class SystemActivityModel extends BaseModel {
    private Date date;
    private String details;
    private String type;

    public SystemActivityModel(Element xml) {
        super(xml);

        date = getTimeDateElement("date");
        details = getStringElement("details");
        type = getStringElement("type");
    }

    public Date getDate() {
        return date;
    }

    public String getDetails() {
        return details;
    }

    public String getType() {
        return type;
    }
}
