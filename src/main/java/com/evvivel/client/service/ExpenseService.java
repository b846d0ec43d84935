/*
 * Contract for expenses: CRUD calls with a DatedFolderRequest for listing, plus
 * getInvoiceForExpenses, which takes an array of expense ids and returns an InvoiceModel rather
 * than an expense.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.ExpenseModel;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.DatedFolderRequest;
import com.evvivel.client.request.ExpenseFields;
import com.evvivel.client.response.ApiException;

public interface ExpenseService {

    int create(ExpenseFields request) throws ApiException;
    PagedList<ExpenseModel> list(DatedFolderRequest invoiceFolderRequest) throws ApiException;
    void delete(int id) throws ApiException;
    void update(int id, ExpenseFields expense) throws ApiException;
    void setBaseUrl(String baseUrl);

    InvoiceModel getInvoiceForExpenses(int[] ids) throws ApiException;

    ExpenseModel get(int expense_id) throws ApiException;
}
