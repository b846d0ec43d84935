/*
 * Fetches an invoice by id by running a `GetInvoiceTask` that reports to the given callback. The
 * controller reaches this only through `InvoiceLoaderContract`.
 */
package com.evvivel.android.payments;

import app.task.ApiTask;
import app.task.GetInvoiceTask;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.InvoiceModel;

class InvoiceLoader implements PaymentController.InvoiceLoaderContract {
    final PaymentController controller;

    InvoiceLoader(PaymentController controller) {
        this.controller = controller;
    }

    @Override
    public void load(int invoiceId, EvviVelApi client, ApiTask.Callback<InvoiceModel> callback) {
        new GetInvoiceTask(client, callback).execute(new Integer(invoiceId));
    }
}
