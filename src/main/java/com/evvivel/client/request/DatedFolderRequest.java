/*
 * Paged, ordered request that adds a folder name and an updated_from Date, which RequestParams
 * renders as yyyy-MM-dd HH:mm:ss.
 */
package com.evvivel.client.request;

import java.util.Date;

public class DatedFolderRequest extends PagedOrderedBase {

    public void setUpdatedFrom(Date updatedFrom) {
        this.params.setUpdatedFrom(updatedFrom);
    }

    public void setFolder(String folder) {
        this.params.setFolder(folder);
    }
}
