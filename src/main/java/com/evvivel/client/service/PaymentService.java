package com.evvivel.client.service;

import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.PaymentModel;
import com.evvivel.client.request.InvoicePagedRequest;
import com.evvivel.client.request.PaymentFields;
import com.evvivel.client.request.PaymentUpdateFields;
import com.evvivel.client.response.ApiException;

/**
 * Create takes a PaymentFields while update takes a PaymentUpdateFields. This does not fit
 * BaseService's single request type M.
 */
public interface PaymentService {

    int create(PaymentFields request) throws ApiException;
    PagedList<PaymentModel> listPayments(InvoicePagedRequest pagedRequest) throws ApiException;
    void delete(int id) throws ApiException;
    void update(int id, PaymentUpdateFields request) throws ApiException;
    void setBaseUrl(String baseUrl);

    PaymentModel get(int paymentId) throws ApiException;
}
