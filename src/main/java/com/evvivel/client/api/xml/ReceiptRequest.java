/*
 * Builds receipt request documents. Create and update share buildReceiptRequest, which wraps an
 * expense_id and an image element in receipt. Delete and get share buildReceiptIdRequest, which
 * puts a single bare id under the root.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;

/**
 * Creates XML API Request Documents for Receipts
 */
public class ReceiptRequest extends ApiRequest{
    private String buildReceiptRequest(int expenseId, String methodName) {
        XmlBuilder receipt;
        XmlBuilder root = createRequestBuilder();
        root.put("method", methodName);
        receipt = root.child("receipt");
        receipt = receipt.child("expense_id");
        receipt.setText(Integer.toString(expenseId));

        // Returning to receipt makes image a sibling of expense_id. The image text is the same
        // fixed reference in every request.
        receipt = receipt.parent();
        receipt = receipt.child("image");
        receipt.setText("cid:image123");

        return toXmlString();
    }

    private String buildReceiptIdRequest(int receiptId, String methodName) {
        XmlBuilder receipt;
        XmlBuilder root = createRequestBuilder();
        root.put("method", methodName);
        // The receiptId value is written into an element named expense_id, directly under the
        // root.
        receipt = root.child("expense_id");
        receipt.setText(Integer.toString(receiptId));
        return toXmlString();
    }

    public String createReceipt(int receiptId) {
        // receiptId is passed on as the expenseId of the receipt element.
        return buildReceiptRequest(receiptId, "receipt.create");
    }

    public String updateReceipt(int receiptId) {
        return buildReceiptRequest(receiptId, "receipt.update");
    }

    public String deleteReceipt(int receiptId) {
        return buildReceiptIdRequest(receiptId, "receipt.delete");
    }

    public String getReceipt(int receiptId) {
        return buildReceiptIdRequest(receiptId, "receipt.get");
    }
}
