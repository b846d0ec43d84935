package com.evvivel.client.request;

/**
 * projectIds is kept outside params; getProjectIds returns the array itself.
 */
public class ContractorFields extends BaseRequest {

    private int[] projectIds;

    public int[] getProjectIds() {
        return projectIds;
    }
}
