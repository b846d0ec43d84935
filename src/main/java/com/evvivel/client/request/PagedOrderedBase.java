/*
 * Abstract base adding page, per_page and order setters, extended by the folder, dated folder and
 * time entry requests here.
 */
package com.evvivel.client.request;

public abstract class PagedOrderedBase extends BaseRequest {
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
