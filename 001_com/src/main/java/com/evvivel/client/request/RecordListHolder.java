package com.evvivel.client.request;

import java.util.List;

/**
 * The list is kept by reference and is not part of getParams.
 */
public class RecordListHolder extends BaseRequest {
    private List<RecordRequest> records;

    public void setRecords(List<RecordRequest> records) {
        this.records = records;
    }

    public List<RecordRequest> getRecords() {
        return records;
    }
}
