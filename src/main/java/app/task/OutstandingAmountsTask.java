/*
 * Fetches the balance report for one client and stores each of its per-currency balances as a
 * local ClientReport row tagged with a separate local client id. Two Integers are expected:
 * params[0] is the id written into the local rows and params[1] is the id sent in the filter. Only
 * the first report returned is used, and its balances become the result list. Any failure or empty
 * response gives null. As in the invoice report task, the resolver and listener come from setters
 * and onPostExecute only calls onSuccess.
 */
package app.task;

import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;

import app.callback.ResultCallback;
import com.evvivel.android.activity.LaunchActivity;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.ClientReport;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.ClientBalanceModel;
import com.evvivel.client.models.ClientReportModel;
import com.evvivel.client.request.ClientIdFilter;
import com.evvivel.client.response.ApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will handle local and network IO to display outstanding amounts.
 */
public class OutstandingAmountsTask extends AsyncTask<Integer, Void, List<ClientReport>> {
	private static final String LOG_TAG = FreshLog.tagFor(LaunchActivity.class);
    private ContentResolver contentResolver;
    private ResultCallback listener;

	@Override
	protected List<ClientReport> doInBackground(Integer... params) {
        // With no arguments, nothing is fetched and the result is null.
        if (params.length == 0) {
            return null;
        }

        Integer synchedClientId = params[0];
        Integer clientId = params[1];
        // A null filter client id also stops before any network call.
        if (clientId == null) return null;

        EvviVelApi api = EvviVelApplication.getInstance().getSession().getApi();
        ClientIdFilter f = new ClientIdFilter();
        f.setClientId(clientId);
        try {
            List<ClientReportModel> models = api.getClientReports(f);
            // Sized by the number of reports, though the rows added are the balances of the first
            // report.
            List<ClientReport> clientReports = new ArrayList<ClientReport>(models.size());

            // An empty report list gives null, not an empty list.
            if (models.size() == 0) {
                return null;
            }

            try {

                // Example: a first report with balances in two currencies yields two saved rows,
                // both with clientId set to params[0].
                for (ClientBalanceModel m : models.get(0).getBalances()) {
                    ClientReport clientReport = new ClientReport();
                    clientReport.setClientId(synchedClientId);
                    clientReport.setTotal(m.getTotal());
                    clientReport.setPaid(m.getPaid());
                    clientReport.setOutstanding(m.getOutstanding());
                    clientReport.setCurrencyCode(m.getCurrencyCode());
                    clientReport.save(contentResolver);
                    clientReports.add(clientReport);
                }
                // Rows saved before a RemoteException or OperationApplicationException stay
                // stored; the method then falls through to return null.
                return clientReports;
            } catch (RemoteException e) {
                FreshLog.logError(LOG_TAG, "Failed to display outstanding amounts from invoice reports due to RemoteException.", e);
            } catch (OperationApplicationException e) {
                FreshLog.logError(LOG_TAG, "Failed to display outstanding amounts from invoice reports due to OperationApplicationException.", e);
            }
        } catch (ApiException e) {
            FreshLog.logError(LOG_TAG, "Failed to display outstanding amounts from invoice reports due to EvviVelException.", e);
        } catch (Exception e) {
            FreshLog.logError(LOG_TAG, "Failed to display outstanding amounts from invoice reports.", e);
        }
        return null;
	}
	
	@Override
	protected void onPostExecute(List<ClientReport> clientReports) {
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
