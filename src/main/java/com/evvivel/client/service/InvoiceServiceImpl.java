/*
 * Invoice service on BaseService with the tags invoices, invoice and invoice_id and InvoiceModel
 * as the model class. list, get, update, delete and setBaseUrl come from the base, and create
 * delegates to it. Every other action builds its XML with invoiceRequests and posts it through
 * sendRequest, then either validates the reply or, for generateInvoice, parses an invoice element.
 * downloadPdf is the one action that returns the raw response body without parsing.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.request.DatedFolderFilter;
import com.evvivel.client.request.InvoiceFields;
import com.evvivel.client.request.LineItem;
import com.evvivel.client.request.TimeReportParams;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.api.xml.InvoiceRequest;

import org.w3c.dom.Document;

public class InvoiceServiceImpl
        extends BaseService<InvoiceFields, DatedFolderFilter, InvoiceModel>
        implements InvoiceService {

    /**
     * The same builder handed to the base, held as InvoiceRequest for the invoice-only calls.
     */
    private InvoiceRequest invoiceRequests;

    public InvoiceServiceImpl(String baseUrl,
                              ApiClient transport,
                              XmlResponseParser parser,
                              InvoiceRequest invoiceRequests) {

        super(baseUrl, transport, parser, invoiceRequests);

        this.invoiceRequests = invoiceRequests;

        setTags("invoices", "invoice", "invoice_id");
        setModelClass(InvoiceModel.class);
    }

    @Override
    public int create(InvoiceFields data) throws ApiException {
        return super.create(data);
    }

    @Override
    public byte[] downloadPdf(int invoiceId) throws ApiException {
        String xml = invoiceRequests.getInvoicePdf(invoiceId);
        return transport.postForBytes(baseUrl, xml).getBody();
    }

    @Override
    public void sendByEmail(int id, String subject, String message) throws ApiException {
        String xml = invoiceRequests.sendInvoiceByEmail(id, subject, message);
        Document document = sendRequest(xml);
        parser.validate(document);
    }

    /**
     * Posts to baseUrl as read at call time, so a setBaseUrl change applies to the next call; it
     * does not run checkConfigured.
     */
    private Document sendRequest(String xml) throws ApiException {
        return transport.postXml(baseUrl, xml);
    }

    @Override
    public void replaceLines(int id, LineItem[] lines) throws ApiException {
        // Built with updateInvoiceLines, so the given lines go into the update form of the request
        // rather than the add form that addLines uses.
        String xml = invoiceRequests.updateInvoiceLines(id, lines);
        Document document = sendRequest(xml);
        parser.validate(document);
    }

    @Override
    public InvoiceModel generateInvoice(TimeReportParams timeReportParams) throws ApiException {
        String xml = invoiceRequests.generateInvoice(timeReportParams);
        Document document = sendRequest(xml);
        // The item tag invoice matches the configured modelTag, but it is written out here
        // instead.
        return parser.parseItem(document, "invoice", InvoiceModel.class);
    }

    @Override
    public void sendBySnailMail(int id, String subject, String message) throws ApiException {
        String xml = invoiceRequests.sendInvoiceBySnailMail(id, subject, message);
        Document document = sendRequest(xml);
        parser.validate(document);
    }

    @Override
    public void addLines(int id, LineItem[] lines) throws ApiException {
        String xml = invoiceRequests.addInvoiceLines(id, lines);
        Document document = sendRequest(xml);
        parser.validate(document);
    }

    @Override
    public void deleteLine(int id, int lineId) throws ApiException {
        String xml = invoiceRequests.deleteInvoiceLine(id, lineId);
        Document document = sendRequest(xml);
        parser.validate(document);
    }


}
