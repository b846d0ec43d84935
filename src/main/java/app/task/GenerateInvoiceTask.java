/*
 * Generates an invoice on the server from the first TimeReportParams and stores it as the ApiTask
 * result, converted to the local Invoice type. ApiTask supplies getApi and setResult and drives
 * callApi. The ContentResolver is used only for that conversion.
 */
package app.task;

import android.content.ContentResolver;

import com.evvivel.android.model.Invoice;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.request.TimeReportParams;
import com.evvivel.client.response.ApiException;

public class GenerateInvoiceTask extends ApiTask<TimeReportParams, Invoice> {
    private ContentResolver contentResolver;

    public GenerateInvoiceTask(ContentResolver contentResolver, EvviVelApi apiClient, ApiTask.Callback2 callback) {
        super(apiClient, callback);
        this.contentResolver = contentResolver;
    }

    @Override
    protected boolean callApi(TimeReportParams... params) throws ApiException {
        // Missing params throw IllegalArgumentException instead of returning false. Only params[0]
        // is sent; any further params are ignored.
        if(params == null || params.length == 0) {
            throw new IllegalArgumentException("InvoiceGenerateParams are required to execute this task.");
        }

        EvviVelApi api = getApi();
        InvoiceModel invoice = api.generateInvoice(params[0]);

        // setResult gets the converted Invoice, not the raw InvoiceModel.
        Invoice invoiceToSync = Invoice.fromModel(contentResolver, invoice);

        setResult(invoiceToSync);
        return true;
    }
}
