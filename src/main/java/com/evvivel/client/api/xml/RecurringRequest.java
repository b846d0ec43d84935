/*
 * Builds recurring request documents. Delete and get put a bare recurring_id under the root.
 * Create and update wrap fields in a recurring element, with update writing recurring_id first,
 * and both finish in addRecurringFields. The line methods put recurring_id and then either lines
 * or a line_id directly under the root. List writes filter params flat under the root.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.LineItem;
import com.evvivel.client.request.AutobillFields;
import com.evvivel.client.request.RecurringFields;
import com.evvivel.client.request.RecurringListRequest;

/**
 * Creates XML API Request Documents for Recurring elements
 */
public class RecurringRequest extends ApiRequest implements CrudOperations<RecurringFields, RecurringListRequest>{

    @Override
    public String delete(int id) {
        XmlBuilder recurring;
        XmlBuilder root = createRequestBuilder();
        root.put("method", "recurring.delete");
        recurring = root.child("recurring_id");
        recurring.setText(String.valueOf(id));
        return toXmlString();
    }

    @Override
    public String create(RecurringFields r) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "recurring.create");
        XmlBuilder allFields = root.child("recurring");
        return addRecurringFields(allFields, r);
    }

    @Override
    public String update(int id, RecurringFields r) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "recurring.update");
        XmlBuilder allFields = root.child("recurring");
        // recurring_id is written before the other fields, and parent() returns to recurring so
        // those fields follow it as siblings.
        allFields = allFields.child("recurring_id");
        allFields.setText(String.valueOf(id));
        allFields = allFields.parent();
        return addRecurringFields(allFields, r);
    }

    public String updateRecurringLines(int invoiceId, LineItem[] items) {
        // The invoiceId argument fills recurring_id. This method and addRecurringLines differ only
        // in the method name they pass.
        return buildRecurringLinesRequest("recurring.lines.update",invoiceId, items);
    }

    /**
     * Adds contacts, lines, gateways and autobill in that order. Null contact ids or lines are skipped.
     */
    private String addRecurringFields(XmlBuilder allFields, RecurringFields r) {
        // Each helper returns the recurring element again, so each section is appended beside the
        // one before it.
        allFields = XmlParamWriter.addContactIds(allFields, r.getContactIds());
        allFields = XmlParamWriter.addLines(allFields, r.getLines());
        // Unlike contacts and lines, a gateways element is always written, and it is empty when
        // there are no gateways.
        allFields = XmlParamWriter.addGateways(allFields, r);
        AutobillFields record = r.getAutobill();
        if(record!=null) {
            // autobill appears only when autobill fields are given.
            XmlBuilder autobill = allFields.child("autobill");
            // The return value is not needed because autobill is already attached to recurring.
            XmlParamWriter.addFields(autobill, record.getParams());
        }
        return toXmlString();
    }

    @Override
    public String get(int id) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "recurring.get");
        XmlBuilder recurringId = root.child("recurring_id");
        recurringId.setText(String.valueOf(id));
        return toXmlString();
    }

    @Override
    public String list(RecurringListRequest r) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "recurring.list");
        // Each filter entry becomes a flat child of the root.
        XmlParamWriter.addFields(root, r.getParams());
        return toXmlString();
   }

    public String addRecurringLines(int invoiceId, LineItem[] items) {
        return buildRecurringLinesRequest("recurring.lines.add",invoiceId, items);
    }

    private String buildRecurringLinesRequest(String methodName, int invoiceId, LineItem[] items) {
        XmlBuilder recurring;
        XmlBuilder root = createRequestBuilder();
        root.put("method", methodName);
        recurring = root.child("recurring_id");
        recurring.setText(String.valueOf(invoiceId));
        // Back at the root, the lines element follows recurring_id as its sibling.
        recurring = recurring.parent();
        XmlParamWriter.addLines(recurring, items);
        return toXmlString();
    }

    public String deleteRecurringLine(int invoiceId, int lineId) {
        XmlBuilder recurring;
        XmlBuilder recurringLine;
        XmlBuilder root = createRequestBuilder();
        root.put("method", "recurring.lines.delete");
        recurring = root.child("recurring_id");
        recurring.setText(String.valueOf(invoiceId));
        recurring = recurring.parent();
        // line_id follows recurring_id, and both sit directly under the root.
        recurringLine = recurring.child("line_id");
        recurringLine.setText(String.valueOf(lineId));
        return toXmlString();
    }

}
