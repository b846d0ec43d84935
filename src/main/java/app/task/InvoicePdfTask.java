/*
 * Fetches one invoice's PDF by invoice id on a background thread, writes it to the file cache,
 * then on the main thread notifies the callback and opens the file. A null File from
 * doInBackground means failure and yields the error_downloading_invoice string. A 401 also posts
 * OauthReauthorize on the application event bus.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.callback.ResultCallback;
import app.state.OauthReauthorize;
import com.evvivel.android.R;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.FileCache;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiResponse;
import com.evvivel.client.transport.ApiStatusException;

import java.io.File;
import java.net.HttpURLConnection;

public class InvoicePdfTask extends AsyncTask<Invoice, Void, File> {
    private static final String logTag = FreshLog.tagFor(InvoicePdfTask.class);

    private Context context;
    private ResultCallback listener;

    public InvoicePdfTask(Context context, ResultCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(Invoice... params) {
        // Only the first invoice is used; an empty call logs and returns null.
        if(params.length == 0) {
            FreshLog.logError(logTag, "an Invoice object is required to fetch a invoice pdf.");
            return null;
        }

        EvviVelApi client = EvviVelApplication.getInstance().getSession().getApi();

        Invoice invoice = params[0];

        try {
            // The request is keyed by getInvoiceId(), while the cache name uses getNumber():
            // number 7 gives base name INVOICE-7 with extension pdf.
            byte[] response = client.getInvoiceAsPDF(invoice.getInvoiceId());
            return FileCache.writeToCache(context, response,"INVOICE-" + invoice.getNumber(), "pdf");
        }  catch(ApiException e) {
            FreshLog.logError(logTag, "Failed to fetch invoice pdf due to ApiException.", e);
        } catch (ApiStatusException e) {
            // A non-401 status is not logged; it just returns null.
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                EvviVelApplication.getInstance().getEventBus().post(new OauthReauthorize());
            }
        }  catch(Exception e) {
            FreshLog.logError(logTag, "Failed to fetch invoice pdf.", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        if(file != null) {
            if(listener != null) {
                listener.onSuccess();
            }
            // onSuccess is called before the PDF is opened.
            AppUtils.openPdf(file, context);
        } else {
            if(listener != null) {
                listener.onError(context.getString(R.string.error_downloading_invoice));
            }
        }
    }
}
