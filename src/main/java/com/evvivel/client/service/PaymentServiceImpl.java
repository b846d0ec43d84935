/*
 * Handles payments: listing, fetching, creating, updating and deleting, all through XML posts.
 * Each method builds XML with PaymentRequest, posts it through ApiClient and hands the reply to
 * XmlResponseParser, following BaseService's flow without extending it, so no configuration check
 * runs before a post. Results come back as a PagedList, a single PaymentModel, a new int id, or
 * nothing for update and delete. Only baseUrl can change after construction.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.PaymentModel;
import com.evvivel.client.request.InvoicePagedRequest;
import com.evvivel.client.request.PaymentFields;
import com.evvivel.client.request.PaymentUpdateFields;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.api.xml.PaymentRequest;

import org.w3c.dom.Document;

/**
 * Written out by hand. Each method builds XML with PaymentRequest, posts it to the current baseUrl
 * and parses the reply.
 */
public class PaymentServiceImpl implements PaymentService {

    /**
     * Read at each call rather than captured, so setBaseUrl affects every request made after it.
     */
    private String baseUrl;
    private final ApiClient transport;
    private final PaymentRequest paymentRequests;
    private final XmlResponseParser parser;


    public PaymentServiceImpl(String baseUrl,
                              ApiClient transport,
                              XmlResponseParser parser,
                              PaymentRequest paymentRequests) {

        this.baseUrl = baseUrl;
        this.transport = transport;
        this.paymentRequests = paymentRequests;
        this.parser = parser;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public PaymentModel get(int paymentId) throws ApiException {
        // paymentId goes to the builder as given, with no range check here.
        String xml = paymentRequests.getPayment(paymentId);
        Document document = transport.postXml(baseUrl, xml);
        // Reads one "payment" element.
        return parser.parseItem(document, "payment", PaymentModel.class);
    }

    @Override
    public int create(PaymentFields request) throws ApiException {
        String xml = paymentRequests.createPayment(request);
        Document document = transport.postXml(baseUrl, xml);
        // Returns the new payment id read from the "payment_id" element.
        return parser.getInt(document, "payment_id");
    }

    @Override
    public void update(int id, PaymentUpdateFields request) throws ApiException {
        // Both the id and the update fields go to the builder. The reply carries no data to read
        // back.
        String xml = paymentRequests.updatePayment(id, request);
        Document document = transport.postXml(baseUrl, xml);
        // update and delete return only if validate accepts the response.
        parser.validate(document);
    }

    @Override
    public void delete(int id) throws ApiException {
        String xml = paymentRequests.deletePayment(id);
        Document document = transport.postXml(baseUrl, xml);
        parser.validate(document);
    }

    @Override
    public PagedList<PaymentModel> listPayments(InvoicePagedRequest pagedRequest) throws ApiException {
        // pagedRequest goes to the builder unchanged. Which page comes back depends on what it
        // encodes.
        String xml = paymentRequests.listPayments(pagedRequest);
        Document document = transport.postXml(baseUrl, xml);

        // Entries come from "payment" elements under "payments".
        return parser.parsePagedList(document, "payments", "payment", PaymentModel.class);
    }
}
