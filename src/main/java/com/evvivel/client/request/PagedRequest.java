/*
 * Paging-only request storing page and per_page as decimal strings.
 */
package com.evvivel.client.request;

public class PagedRequest extends BaseRequest {
    public void setPage(int page) {
        this.params.setPage(page);
    }

    public void setPerPage(int perPage) {
        this.params.setPerPage(perPage);
    }
}
