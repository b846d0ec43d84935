/*
 * Sets page, per_page and order; the two ints are stored as decimal strings, order as passed.
 */
package com.evvivel.client.request;

public class OrderedPagedRequest extends BaseRequest {

    public void setPage(int page) {
        this.params.setPage(page);
    }

    public void setPerPage(int perPage) {
        this.params.setPerPage(perPage);
    }

    public void setOrder(String order) {
        this.params.setOrder(order);
    }
}
