/*
 * Handles the card app's reply to a payment request. Success and failure are each recorded once
 * against the pending analytics action. A non-empty reply stores the first transaction's reference
 * number and id in the payment context, then loads the invoice so `InvoiceFetchCallback` can
 * confirm the payment. An empty reply reports "Transaction not found", and request errors go to
 * the controller's `handleTransactionError`.
 */
package com.evvivel.android.payments;

import app.http.client.PaymentException;
import com.evvivel.services.entities.cardapp.Transaction;

/**
 * Handles the card app's response to a payment request.
 */
class TransactionCallback implements app.http.client.PaymentCallback<Transaction[]> {
    final PaymentController controller;

    TransactionCallback(PaymentController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(Transaction[] transactions) {
        if (transactions != null && transactions.length > 0) {
            if (controller.analyticsEvent != null) {
                controller.analytics.trackActionResult(controller.analyticsEvent, "Success", "");
                controller.analyticsEvent = null;
            }

            PaymentContext context = controller.paymentContext;
            // Only the first transaction is used. Having its auth code and id lets the invoice
            // fallback fetch again instead of resubmitting.
            context.authCode = transactions[0].referenceNumber;
            context.transactionId = transactions[0].id;

            // refresh invoice to verify payment success
            controller.invoiceLoader.load(context.invoiceId, controller.client, controller.invoiceCallback);

        } else if (controller.callback != null) {
            // no transaction came back with the response
            controller.callback.onPaymentFailed("Transaction not found", null);

            // The failure is tracked only when a callback was present, since it shares the branch
            // with the failure report.
            if (controller.analyticsEvent != null) {
                controller.analytics.trackActionResult(controller.analyticsEvent, "Failure", "Transaction not found");
                controller.analyticsEvent = null;
            }
        }
    }

    @Override
    public void onFailure(PaymentException exception) {
        if (controller.analyticsEvent != null) {
            // Prefers the API error message over the exception's own message.
            String errorString = exception.getError() != null ? exception.getError().message : exception.getMessage();
            controller.analytics.trackActionResult(controller.analyticsEvent, "Failure", errorString);
            controller.analyticsEvent = null;
        }
        // Runs after tracking, whether or not an analytics action was pending.
        controller.handleTransactionError(exception);
    }
}
