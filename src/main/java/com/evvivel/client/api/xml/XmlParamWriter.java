/*
 * Static helpers shared by the request builders. Each one appends children under the given element
 * and returns that same element, so callers can chain sections in order. addLines and addGateways
 * both call addFields for each item's own params.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.BaseRequest;
import com.evvivel.client.request.InvoiceFields;
import com.evvivel.client.request.LineItem;
import com.evvivel.client.request.InvoiceGatewayFields;

import java.util.Map;

/**
 * Utility class for creating XML from nested parameters
 */
final class XmlParamWriter {

    public static XmlBuilder addContactIds(XmlBuilder p, int[] contactIds) {
        // Null ids skip the section, but an empty array still writes an empty contacts element.
        // For example, {4} gives contacts, then contact, then contact_id with text 4.
        if(contactIds!=null) {
            XmlBuilder contacts = p.child("contacts");
            for(int id:contactIds) {
                XmlBuilder contact = contacts.child("contact");
                XmlBuilder contactId = contact.child("contact_id");
                contactId.setText(String.valueOf(id));
                contact = contactId.parent();
                contacts = contact.parent();
            }
            p = contacts.parent();
        }
        return p;
    }

    public static XmlBuilder addLines(XmlBuilder p, LineItem[] items) {
        if(items!=null) {
            XmlBuilder lines = p.child("lines");
            for(LineItem item:items) {
                XmlBuilder line = lines.child("line");
                line = addFields(line, item.getParams());
                int[] ids = item.getIds();
                // time_entries is written only when there is at least one id, so a null or empty
                // array both omit it.
                if(ids!=null && ids.length>0) {
                    XmlBuilder timeEntries = line.child("time_entries");
                    for(int id:ids){
                        XmlBuilder timeEntry = timeEntries.child("time_entry");
                        XmlBuilder timeId = timeEntry.child("time_entry_id");
                        timeId.setText(String.valueOf(id));
                        timeEntry = timeId.parent();
                        timeEntries = timeEntry.parent();
                    }
                    line = timeEntries.parent();
                }
                lines = line.parent();
            }
            p = lines.parent();
        }
        return p;
    }

    public static XmlBuilder addGateways(XmlBuilder p,InvoiceFields data) {
        InvoiceGatewayFields[] gateways = data.getGateways();
        // gateways is created before the check, so a null or empty array still yields an empty
        // gateways element.
        XmlBuilder gatewaysNode = p.child("gateways");
        if(gateways!=null && gateways.length>0) {
            for(BaseRequest bt:gateways) {
                XmlBuilder gatewayNode = gatewaysNode.child("gateway");
                XmlBuilder totalNode = addFields(gatewayNode, bt.getParams());
                gatewaysNode = totalNode.parent();
            }
        }
        p = gatewaysNode.parent();
        return p;
    }

    public static XmlBuilder addFields(XmlBuilder p, Map<String, String> p1) {
        // Entries are written in the map's iteration order, and a null map throws
        // NullPointerException here. For example, {name=Acme, rate=5} adds name and rate children
        // with texts Acme and 5. An empty map returns p unchanged.
        for (Map.Entry<String, String> entry : p1.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            XmlBuilder field = p.child(name);
            field.setText(value);
            p = field.parent();
        }
        return p;
    }

}
