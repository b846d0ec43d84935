/*
 * Paged filter with a folder and an updated_from Date, which RequestParams formats as yyyy-MM-dd
 * HH:mm:ss in the default time zone; paging values are stored as decimal strings.
 */
package com.evvivel.client.request;

import java.util.Date;

public class PagedUpdatedFilter extends BaseRequest {
    public void setUpdatedFrom(Date updatedFrom) {
        this.params.setUpdatedFrom(updatedFrom);
    }

    public void setFolder(String folder) {
        this.params.setFolder(folder);
    }

    public void setPage(int page) {
        this.params.setPage(page);
    }

    public void setPerPage(int perPage) {
        this.params.setPerPage(perPage);
    }
}
