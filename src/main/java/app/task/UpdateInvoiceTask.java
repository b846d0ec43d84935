/*
 * Sends InvoiceFields to the API for the invoice whose id is fixed at construction, so one task
 * updates one invoice.
 */
package app.task;

import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.request.InvoiceFields;
import com.evvivel.client.response.ApiException;

public class UpdateInvoiceTask extends ApiTask<InvoiceFields, Void> {
    private static final String logTag = FreshLog.tagFor(UpdateInvoiceTask.class);

    private int invoiceId;

    /**
     * invoiceId comes from the constructor; params carry only the fields.
     */
    public UpdateInvoiceTask(int invoiceId, EvviVelApi apiClient, ApiTask.Callback2 callback) {
        super(apiClient, callback);
        this.invoiceId = invoiceId;
    }

    @Override
    protected boolean callApi(InvoiceFields... params) throws ApiException {
        // Null or empty params log and return false without calling the API. Only params[0] is
        // sent.
        if(params == null || params.length == 0) {
            FreshLog.logError(logTag, "InvoiceModifyParams is required.");
            return false;
        }

        EvviVelApi api = getApi();
        api.updateInvoice(invoiceId, params[0]);
        return true;
    }
}
