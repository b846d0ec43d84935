/*
 * Paged request whose page and per_page go into the parameter map, while the values array stays in
 * a separate field that getParams does not return.
 */
package com.evvivel.client.request;

public class PagedListRequest extends BaseRequest {

    private String[] values;

    public void setPage(int page) {
        this.params.setPage(page);
    }

    public void setPerPage(int perPage) {
        this.params.setPerPage(perPage);
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }
}
