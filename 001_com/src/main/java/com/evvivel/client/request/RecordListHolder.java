package com.evvivel.client.request;

import java.util.List;

/**
 * The list is kept by reference and is not part of getParams.
 */
public class RecordListHolder extends BaseRequest {
    private List<ContactFields> records;

    public void setRecords(List<ContactFields> records) {
        this.records = records;
    }

    public List<ContactFields> getRecords() {
        return records;
    }
}
