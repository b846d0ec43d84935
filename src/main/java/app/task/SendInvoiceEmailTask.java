package app.task;

import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;

/**
 * Configure through the setters before executing, because params are ignored. Unset fields keep
 * their defaults: invoice id 0, null subject and message, and invoiceEmail false.
 */
public class SendInvoiceEmailTask extends ApiTask<Void, Void> {
    private static final String logTag = FreshLog.tagFor(SendInvoiceEmailTask.class);

    private int invoiceId;
    private String subject;
    private String message;
    private boolean invoiceEmail;

    public SendInvoiceEmailTask(EvviVelApi apiClient, ApiTask.Callback2 callback) {
        super(apiClient, callback);
    }

    @Override
    protected boolean callApi(Void... params) throws ApiException {
        EvviVelApi api = getApi();
        // invoiceEmail selects sendInvoiceByEmail, else sendEstimateByEmail; both get the same
        // three arguments.
        if (invoiceEmail) {
            api.sendInvoiceByEmail(invoiceId, subject, message);
        } else {
            api.sendEstimateByEmail(invoiceId, subject, message);
        }
        return true;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setInvoiceEmail(boolean invoiceEmail) {
        this.invoiceEmail = invoiceEmail;
    }
}
