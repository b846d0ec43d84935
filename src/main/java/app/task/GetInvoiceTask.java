/*
 * Fetches one invoice by id and stores the returned InvoiceModel as the ApiTask result. The client
 * is kept in its own field as well as passed to ApiTask, and callApi calls through that field, not
 * getApi.
 */
package app.task;

import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.response.ApiException;

public class GetInvoiceTask extends ApiTask<Integer, InvoiceModel> {

    private static final String logTag = FreshLog.tagFor(GetInvoiceTask.class);
    private EvviVelApi apiClient;

    public GetInvoiceTask(EvviVelApi apiClient, ApiTask.Callback2 callback) {
        super(apiClient, callback);
        this.apiClient = apiClient;
    }

    @Override
    protected boolean callApi(Integer... params) throws ApiException {
        // Exactly one id is required; none or two log and return false without calling the API.
        if(params == null || params.length != 1) {
            FreshLog.logError(logTag, "InvoiceId is required.");
            return false;
        }
        // A null Integer here throws NullPointerException on unboxing.
        int invoiceId = params[0];
        setResult(apiClient.getInvoice(invoiceId));
        return true;
    }
}
