/*
 * Paged filter over a folder and an update time: page values become decimal strings, and the Date
 * becomes a yyyy-MM-dd HH:mm:ss string in the default time zone via RequestParams.
 */
package com.evvivel.client.request;

import java.util.Date;

public class PagedFolderFilter extends BaseRequest {
    public void setPage(int page) {
        this.params.setPage(page);
    }

    public void setPerPage(int perPage) {
        this.params.setPerPage(perPage);
    }

    public void setFolder(String folder) {
        this.params.setFolder(folder);
    }

    public void setUpdatedFrom(Date updatedFrom) {
        this.params.setUpdatedFrom(updatedFrom);
    }
}
