package com.evvivel.client.request;

/**
 * ids and items are kept by reference outside params, so getParams never includes them.
 */
public class InvoiceDataHolder extends BaseRequest {

    private int[] ids;
    private LineItem[] items;

    public void setClientId(int clientId) {
        this.params.setClientId(clientId);
    }

    public int[] getIds() {
        return ids;
    }

    public LineItem[] getItems() {
        return items;
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    public void setItems(LineItem[] items) {
        this.items = items;
    }

    public void setNumber(String number) {
        this.params.setNumber(number);
    }
}
