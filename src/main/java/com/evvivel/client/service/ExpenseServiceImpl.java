/*
 * Expense service on BaseService with the tags expenses, expense and expense_id and ExpenseModel
 * as the model class. list, get, update, delete and setBaseUrl are inherited, and create delegates
 * to the base. getInvoiceForExpenses posts an expenseRequests body and parses the invoice element
 * from the reply.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.ExpenseModel;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.request.DatedFolderRequest;
import com.evvivel.client.request.ExpenseFields;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.api.xml.ExpenseRequest;

import org.w3c.dom.Document;

public class ExpenseServiceImpl
        extends BaseService<ExpenseFields, DatedFolderRequest, ExpenseModel>
        implements ExpenseService {

    /**
     * The same builder passed to the base as requestBuilder, held as ExpenseRequest so that
     * invoiceExpenses can be called.
     */
    private ExpenseRequest expenseRequests;

    public ExpenseServiceImpl(String baseUrl,
                              ApiClient transport,
                              XmlResponseParser parser,
                              ExpenseRequest expenseRequests) {

        super(baseUrl, transport, parser, expenseRequests);

        this.expenseRequests = expenseRequests;

        setTags("expenses", "expense", "expense_id");
        setModelClass(ExpenseModel.class);
    }

    @Override
    public int create(ExpenseFields request) throws ApiException {
        return super.create(request);
    }

    @Override
    public InvoiceModel getInvoiceForExpenses(int[] ids) throws ApiException {
        String xml = expenseRequests.invoiceExpenses(ids);
        Document document = transport.postXml(baseUrl, xml);
        // Uses invoice as the item tag and InvoiceModel as the type, not the configured modelTag
        // and modelClass.
        return parser.parseItem(document, "invoice", InvoiceModel.class);
    }
}
