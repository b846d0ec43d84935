package com.evvivel.client.request;

/**
 * contactIds and lines are kept by reference outside params, so getParams never includes them.
 */
public class EstimateFields extends BaseRequest {

    private int[] contactIds;
    private LineItem[] lines;

    public void setClientId(int clientId) {
        this.params.setClientId(clientId);
    }

    public int[] getContactIds() {
        return contactIds;
    }

    public LineItem[] getLines() {
        return lines;
    }

    public void setContactIds(int[] contactIds) {
        this.contactIds = contactIds;
    }

    public void setLines(LineItem[] lines) {
        this.lines = lines;
    }

    public void setNumber(String number) {
        this.params.setNumber(number);
    }
}
