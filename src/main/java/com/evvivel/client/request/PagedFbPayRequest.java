/*
 * Paged request whose enableFbpay adds include_fbpay with the value "1" next to page and per_page.
 */
package com.evvivel.client.request;

public class PagedFbPayRequest extends BaseRequest {

    public void setPage(int page) {
        this.params.setPage(page);
    }

    public void setPerPage(int perPage) {
        this.params.setPerPage(perPage);
    }

    public void enableFbpay() {
        this.params.enableFbpay();
    }
}
