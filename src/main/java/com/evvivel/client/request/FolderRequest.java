/*
 * Paged, ordered request that also stores the folder string as given, null included.
 */
package com.evvivel.client.request;

public class FolderRequest extends PagedOrderedBase {


    public void setFolder(String folder) {
        this.params.setFolder(folder);
    }

}
