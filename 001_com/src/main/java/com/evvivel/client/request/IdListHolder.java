package com.evvivel.client.request;

/**
 * ids is kept outside params; getIds returns the array itself.
 */
public class IdListHolder extends BaseRequest {

    private int[] ids;

    public int[] getIds() {
        return ids;
    }
}
