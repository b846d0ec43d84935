/*
 * Decides the outcome of a card payment from the invoice fetched after the payment request. The
 * invoice counts as settled if its status is "paid" or "pending", or if it is "partial" with less
 * outstanding than the context's invoice total. For a settled invoice, the callback copies the
 * invoice figures into the controller's payment context, reports the start and finishes the
 * payment. Otherwise the `retried` flag allows one fallback attempt, shared between the success
 * and failure paths. After that attempt, any further unsettled or failed result ends the payment
 * with an error.
 */
package com.evvivel.android.payments;

import com.evvivel.android.R;
import com.evvivel.client.models.InvoiceModel;

import app.task.ApiTask;

class InvoiceFetchCallback implements ApiTask.Callback<InvoiceModel> {
    final PaymentController controller;
    boolean retried;

    InvoiceFetchCallback(PaymentController controller) {
        this.controller = controller;
        this.retried = false;
    }

    /**
     * A partial payment qualifies only when some of the total has been paid. For example, 40
     * outstanding against a total of 100 compares as -1 and counts as settled, but 100 against 100
     * compares as 0 and does not.
     */
    private boolean isInvoiceSettled(InvoiceModel invoice) {
        if ("paid".equals(invoice.getStatus())) {
            return true;
        } else if ("partial".equals(invoice.getStatus()) && invoice.getAmountOutstanding().compareTo(controller.paymentContext.invoiceTotal) == -1) {
            return true;
        } else if ("pending".equals(invoice.getStatus())) {
            return true;
        }
        return false;
    }

    /**
     * If the payment context already holds an auth code and transaction id, the transaction was
     * recorded, so only the invoice is fetched again. Otherwise the last stored dip request is
     * resubmitted to the gateway, or failing that the swipe request.
     */
    private void processPaymentFallback() {
        PaymentContext context = controller.paymentContext;
        if (context.authCode != null && context.transactionId != 0) {
            controller.invoiceLoader.load(context.invoiceId, controller.client, controller.invoiceCallback);

        } else if (controller.dipRequest != null) {
            controller.cardAppService.dipPayment(controller.service.getGatewayId(), controller.dipRequest, controller.transactionCallback);

        } else if (controller.swipeRequest != null) {
            controller.cardAppService.swipePayment(controller.service.getGatewayId(), controller.swipeRequest, controller.transactionCallback);
        }

        // This is set whichever branch ran, even when none sent anything, so each instance makes
        // at most one fallback.
        retried = true;
    }

    @Override
    public void onSuccess(ApiTask task, InvoiceModel invoice) {
        if (isInvoiceSettled(invoice)) {
            PaymentContext context = controller.paymentContext;
            // These values are copied before `onPaymentStarted` so the callback sees the refreshed
            // invoice figures.
            context.updatedAmountOutstanding = invoice.getAmountOutstanding();
            context.updatedPaid = invoice.getPaid();
            context.updatedStatus = invoice.getStatus();

            controller.callback.onPaymentStarted(controller.paymentContext);
            // `finishPayment` clears the controller's callback and context, so it has to run after
            // the callback is used.
            controller.finishPayment();

        } else if (!retried) {
            processPaymentFallback();

        } else {
            controller.callback.onPaymentFailed(controller.resources.getString(R.string.mobilepay_error_indeterminate), null);
            controller.finishPayment();
        }
    }

    @Override
    public void onFailure(ApiTask task) {
        // retry once when the failure carries no error information
        if (!retried && task.getErrorCode() == 0 && task.getErrorDetails() == null && task.getErrorMessage() == null) {
            processPaymentFallback();

        } else {
            // The numeric error code is sent as text, so a code of 0 is reported as "0".
            controller.callback.onPaymentFailed(task.getErrorMessage(), Integer.valueOf(task.getErrorCode()).toString());
            controller.finishPayment();
        }
    }
}
