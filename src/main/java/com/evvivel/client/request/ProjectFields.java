package com.evvivel.client.request;

/**
 * The three arrays are kept by reference and never appear in getParams. Only this holder's own
 * params are sent as fields.
 */
public class ProjectFields extends BaseRequest {

    private TaskRate[] taskRates;
    private int[] staffIds;
    private int[] contractorIds;

    public void setTaskRates(TaskRate[] taskRates) {
        this.taskRates = taskRates;
    }

    public void setStaffIds(int[] staffIds) {
        this.staffIds = staffIds;
    }

    public int[] getStaffIds() {
        return staffIds;
    }

    public TaskRate[] getTaskRates() {
        return taskRates;
    }

    public void setContractorIds(int[] contractorIds) {
        this.contractorIds = contractorIds;
    }

    public int[] getContractorIds() {
        return contractorIds;
    }
}
