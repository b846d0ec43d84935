/*
 * Contract for invoices: CRUD with a DatedFolderFilter for listing, PDF download as raw bytes,
 * sending by email or by snail mail with a subject and message, and line editing. replaceLines and
 * addLines both take a LineItem array for one invoice id, while deleteLine removes a single line
 * by its lineId. generateInvoice builds an invoice from TimeReportParams and returns the resulting
 * model.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.DatedFolderFilter;
import com.evvivel.client.request.InvoiceFields;
import com.evvivel.client.request.LineItem;
import com.evvivel.client.request.TimeReportParams;
import com.evvivel.client.response.ApiException;

public interface InvoiceService {

    int create(InvoiceFields data) throws ApiException;
    PagedList<InvoiceModel> list(DatedFolderFilter filter) throws ApiException;
    void delete(int id) throws ApiException;
    void update(int id, InvoiceFields data) throws ApiException;
    void setBaseUrl(String baseUrl);

    byte[] downloadPdf(int invoiceId) throws ApiException;
    void sendByEmail(int id, String subject, String message) throws ApiException;
    void replaceLines(int id, LineItem[] lines) throws ApiException;
    void sendBySnailMail(int id, String subject, String message) throws ApiException;
    void addLines(int id, LineItem[] lines) throws ApiException;
    void deleteLine(int id, int lineId) throws ApiException;
    InvoiceModel get(int id) throws ApiException;
    InvoiceModel generateInvoice(TimeReportParams timeReportParams) throws ApiException;
}
