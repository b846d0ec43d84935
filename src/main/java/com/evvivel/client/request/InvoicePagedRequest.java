/*
 * Pages through records tied to one invoice: invoice_id, page and per_page are stored as decimal
 * strings, so setPage(2) stores "2".
 */
package com.evvivel.client.request;

public class InvoicePagedRequest extends BaseRequest {
    public void setInvoiceId(int invoiceId) {
        this.params.setInvoiceId(invoiceId);
    }

    public void setPage(int page) {
        this.params.setPage(page);
    }

    public void setPerPage(int perPage) {
        this.params.setPerPage(perPage);
    }
}
