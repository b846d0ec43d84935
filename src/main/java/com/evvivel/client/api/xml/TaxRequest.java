/*
 * Builds tax request documents. Delete and get share buildTaxIdRequest, which puts a bare tax_id
 * under the root. Create writes every params entry inside a tax element, and update does the same
 * after writing tax_id first. List writes ordering and paging params flat under the root.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.OrderedPagedQuery;
import com.evvivel.client.request.TaxFields;

/**
 * Creates XML API Request Documents for Taxes
 */
public class TaxRequest extends ApiRequest implements CrudOperations<TaxFields, OrderedPagedQuery>{

    @Override
    public String delete(int id) {
        return buildTaxIdRequest(id, "tax.delete");
    }

    private String buildTaxIdRequest(int tax_Id, String methodName) {
        XmlBuilder tax;
        XmlBuilder root = createRequestBuilder();
        root.put("method", methodName);
        tax = root.child("tax_id");
        tax.setText(Integer.toString(tax_Id));
        return toXmlString();
    }

    @Override
    public String create(TaxFields taxRequest) {
        XmlBuilder tax;
        XmlBuilder root = createRequestBuilder();
        root.put("method", "tax.create");
        tax = root.child("tax");
        // Every map entry becomes a child of tax, so the keys in the params map decide which
        // fields are sent.
        XmlParamWriter.addFields(tax,taxRequest.getParams());
        return toXmlString();
    }

    @Override
    public String update(int id, TaxFields taxRequest) {
        XmlBuilder tax;
        XmlBuilder tax_id;
        XmlBuilder root = createRequestBuilder();
        root.put("method", "tax.update");
        tax = root.child("tax");
        // tax_id is written first, and parent() returns to tax so the params entries follow it as
        // siblings.
        tax_id = tax.child("tax_id");
        tax_id.setText(String.valueOf(id));
        tax = tax_id.parent();
        XmlParamWriter.addFields(tax,taxRequest.getParams());
        return toXmlString();
    }

    @Override
    public String get(int tax_Id) {
        return buildTaxIdRequest(tax_Id, "tax.get");
    }

    @Override
    public String list(OrderedPagedQuery taxRequest) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "tax.list");
        // An empty params map leaves a request that carries only the method name.
        XmlParamWriter.addFields(root,taxRequest.getParams());
        return toXmlString();
    }



}
