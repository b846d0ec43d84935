/*
 * Downloads unpaid invoice reports dated up to now, replaces every locally stored invoice report
 * with them and returns the saved objects. The content resolver and listener come from setters,
 * not a constructor. setContentResolver must be called before execute, since doInBackground uses
 * the resolver. Any failure is logged and leaves the result null, and a 401 status also posts
 * UnauthorizedEvent. onPostExecute only calls the listener's onSuccess; the list itself is not
 * passed on.
 */
package app.task;

import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;

import app.callback.ResultCallback;
import app.state.UnauthorizedEvent;
import com.evvivel.android.activity.LaunchActivity;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.InvoiceReport;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.InvoiceReportModel;
import com.evvivel.client.request.StatusDateFilter;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiStatusException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class will handle local and network IO to download the invoice reports from the
 * web service and store them in the provider.
 */
public class InvoiceReportsTask extends AsyncTask<Void, Void, List<InvoiceReport>> {
	private static final String LOG_TAG = FreshLog.tagFor(LaunchActivity.class);
    private ContentResolver contentResolver;
    private ResultCallback listener;

	@Override
	protected List<InvoiceReport> doInBackground(Void... params) {
        List<InvoiceReport> invoiceReports = null;

        // The filter asks for status unpaid, with dates up to the moment the task runs.
        StatusDateFilter f = new StatusDateFilter();
        f.setStatus("unpaid");
        f.setDateTo(new Date());

        EvviVelApi api = EvviVelApplication.getInstance().getSession().getApi();

        try {
            List<InvoiceReportModel> models = api.getInvoiceReports(f);

            // delete everything from the local invoice report database
            contentResolver.delete(EvvivelContract.InvoiceReport.CONTENT_URI, null, null);

            // The delete runs only after the download returned, so a failed download keeps the old
            // rows; a failure while saving leaves the table partly refilled.
            invoiceReports = new ArrayList<InvoiceReport>(models.size());

            // Each model's billed, collected, outstanding and currency values are copied into a
            // new local row, in the order the server returned them.
            for(InvoiceReportModel m : models) {
                InvoiceReport invoiceReport = new InvoiceReport();
                invoiceReport.setBilled(m.getBilled());
                invoiceReport.setCollected(m.getCollected());
                invoiceReport.setOutstanding(m.getOutstanding());
                invoiceReport.setCurrencyCode(m.getCurrencyCode());
                invoiceReport.save(contentResolver);
                invoiceReports.add(invoiceReport);
            }
        } catch (ApiException e) {
            FreshLog.logError(LOG_TAG, "Failed to download invoice reports.", e);
        } catch (ApiStatusException e) {
            FreshLog.logError(LOG_TAG, "Failed to download invoice reports (unauthorized)", e);
            // We have an UNAUTHORIZED exception
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Post bus event to notify client of incorrect session
                EvviVelApplication.getInstance().getEventBus().post(
                        new UnauthorizedEvent());
            }
        } catch (RemoteException e) {
            FreshLog.logError(LOG_TAG, "Failed to download invoice reports due to a RemoteException.", e);
        } catch (OperationApplicationException e) {
            FreshLog.logError(LOG_TAG, "Failed to download invoice reports due to a OperationApplicationException.", e);
        } catch (Exception e) {
            FreshLog.logError(LOG_TAG, "Failed to download invoice reports.", e);
        }

        // Null on any failure; otherwise a list that may be empty.
        return invoiceReports;
    }
	
	@Override
	protected void onPostExecute(List<InvoiceReport> invoiceReports) {
        // The listener is told onSuccess whenever one is set, whatever doInBackground returned.
        if (listener != null) {
            listener.onSuccess();
        }
	}

    public void setListener(ResultCallback l) {
        this.listener = l;
    }

    public void setContentResolver(ContentResolver value) {
        this.contentResolver = value;
    }
}
