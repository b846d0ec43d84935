/*
 * Asks the API to send one invoice by postal mail, using the first id in params and passing null
 * for both other arguments.
 */
package app.task;

import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;

public class SendInvoiceMailTask extends ApiTask<Integer, Void> {

    public SendInvoiceMailTask(EvviVelApi apiClient, ApiTask.Callback2 callback) {
        super(apiClient, callback);
    }

    @Override
    protected boolean callApi(Integer... params) throws ApiException {
        // No id logs and returns false. A null params array throws NullPointerException here.
        if(params.length == 0) {
            FreshLog.logError("An invoice Id is required to send invoice.");
            return false;
        }

        Integer invoiceId = params[0];
        getApi().sendInvoiceBySnailMail(invoiceId, null, null);
        return true;
    }
}
