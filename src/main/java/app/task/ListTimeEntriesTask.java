/*
 * Fetches one page of time entries on a background thread, writes them through TimeEntryWriter,
 * and reports to TimeEntriesListener on the main thread. Each handled failure sets errorMessage to
 * a localized string and returns null. onPostExecute checks errorMessage rather than the return
 * value to choose onError or onSuccess. A 401 also posts OauthReauthorize on the application event
 * bus.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.state.OauthReauthorize;
import com.evvivel.android.R;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.sync.entities.BaseSync;
import com.evvivel.android.sync.entities.TimeEntryWriter;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.TimeEntryModel;
import com.evvivel.client.request.TimeEntryListRequest;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiStatusException;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Loads one page of time entries, stores them through TimeEntryWriter, and returns the page count
 * to the listener.
 */
public class ListTimeEntriesTask extends AsyncTask<TimeEntryListRequest, Void, Integer> {
    private static final String logTag = FreshLog.tagFor(ListTimeEntriesTask.class);

    private Context context;
    private TimeEntriesListener listener;
    private String errorMessage;

    public ListTimeEntriesTask(Context context, TimeEntriesListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(TimeEntryListRequest... params) {
        // The network check runs first, so an offline device gets the offline message even when
        // params is empty, and nothing is thrown.
        if(!NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
            errorMessage = context.getString(R.string.time_tracking_offline_error);
            return null;
        }

        // Empty params throw out of doInBackground; this is outside the try block and is not
        // caught.
        if(params.length == 0) {
            throw new IllegalArgumentException("Expect a TimeEntryListParams");
        }

        TimeEntryListRequest listParams = params[0];

        EvviVelApi api = EvviVelApplication.getInstance().getSession().getApiClient();

        // Get the list of TimeEntryModels from the api
        PagedList<TimeEntryModel> list;
        try {
            list = api.listTimeEntries(listParams);
        } catch (ApiException e) {
            FreshLog.logError(logTag, "time_entry.list api call failed", e);
            errorMessage = context.getString(R.string.time_tracking_api_error);
            return null;
        } catch (ApiStatusException e) {
            // A 401 reports the permissions string, any other status the generic string; neither
            // is logged.
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                EvviVelApplication.getInstance().getEventBus().post(new OauthReauthorize());

                errorMessage = context.getString(R.string.time_tracking_permissions_error);
            } else {
                errorMessage = context.getString(R.string.time_tracking_generic_error);
            }
            return null;
        } catch (Exception e) {
            FreshLog.logError(logTag, e.getMessage(), e);
            errorMessage = context.getString(R.string.time_tracking_generic_error);
            return null;
        }

        int totalCount = list.getTotalCount();
        List<TimeEntryModel> entries = list.getItems();

        // Persist the entries
        BaseSync<TimeEntryModel> writer = new TimeEntryWriter(context.getContentResolver(), totalCount == 1);
        writer.syncAll(entries);
        // commit runs after syncAll, once for the whole page.
        writer.commit();

        // Return the page count
        return list.getPageCount();
    }

    @Override
    protected void onPostExecute(Integer perPage) {
        super.onPostExecute(perPage);

        if(listener != null) {
            if (errorMessage != null) {
                listener.onError(errorMessage);
                // The message is cleared after it is delivered, so the field holds no stale error
                // afterwards.
                errorMessage = null;
            } else {
                // The value passed as perPage is the page count from getPageCount.
                listener.onSuccess(perPage);
            }
        }
    }

    public interface TimeEntriesListener {
        void onSuccess(int perPage);
        void onError(String errorMessage);
    }
}
