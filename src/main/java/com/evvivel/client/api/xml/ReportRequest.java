/*
 * Builds report request documents. Each of the five methods starts a new request with its own
 * report method name. It then writes the filter's params as flat children of the root, one element
 * per map entry, and renders the result. None of them adds nesting, so the filters differ only in
 * which keys their params maps carry.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.ClientIdFilter;
import com.evvivel.client.request.EstimateReportFilter;
import com.evvivel.client.request.ProfitReportFilter;
import com.evvivel.client.request.StatusDateFilter;
import com.evvivel.client.request.ExpenseReportFilter;

/**
 * Creates XML API Request Documents for Reports
 */
public class ReportRequest extends ApiRequest{

    public String getInvoiceDetails(StatusDateFilter r) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "report.getInvoiceDetails");
        // An empty params map yields a request that carries only the method name.
        XmlParamWriter.addFields(root, r.getParams());
        return toXmlString();
    }

    public String getEstimateDetails(EstimateReportFilter r) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "report.getEstimateDetails");
        XmlParamWriter.addFields(root, r.getParams());
        return toXmlString();
    }

    public String getExpenseDetails(ExpenseReportFilter r) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "report.getExpenseDetails");
        XmlParamWriter.addFields(root, r.getParams());
        return toXmlString();
    }

    public String getProfitDetails(ProfitReportFilter r) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "report.getProfitDetails");
        XmlParamWriter.addFields(root, r.getParams());
        return toXmlString();
    }

    public String getClientDetails(ClientIdFilter r) {
        XmlBuilder root = createRequestBuilder();
        root.put("method", "report.getClientDetails");
        XmlParamWriter.addFields(root, r.getParams());
        return toXmlString();
    }
}
