package com.evvivel.client.request;

/**
 * The three arrays are kept by reference and never appear in getParams. Only this holder's own
 * params are sent as fields.
 */
public class LineItemsHolder extends BaseRequest {

    private TaskRate[] lines;
    private int[] lineIds;
    private int[] extraIds;

    public void setLines(TaskRate[] lines) {
        this.lines = lines;
    }

    public void setLineIds(int[] lineIds) {
        this.lineIds = lineIds;
    }

    public int[] getLineIds() {
        return lineIds;
    }

    public TaskRate[] getLines() {
        return lines;
    }

    public void setExtraIds(int[] extraIds) {
        this.extraIds = extraIds;
    }

    public int[] getExtraIds() {
        return extraIds;
    }
}
