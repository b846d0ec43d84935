/*
 * Common base for the report models; the constructor only passes the element on to the shared
 * model base.
 */
package com.evvivel.client.models;

import org.w3c.dom.Element;

public abstract class AbstractReportModel extends BaseModel {
    public AbstractReportModel(Element cnode) {
        super(cnode);
    }
}
