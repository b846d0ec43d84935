/*
 * Accepts an estimate on the server and then refreshes the local copy: doInBackground calls
 * accept, then fetchEstimate reads the estimate back and saveEstimate writes it into the local row
 * found by the same id. Any failure along the way makes the Boolean result false. onPostExecute
 * turns that result into onSuccess or onError on the ResultCallback, on the UI thread. The API
 * client comes from the application's current session when the task runs, not from the
 * constructor.
 */
package app.task;

import android.content.ContentResolver;
import android.os.AsyncTask;

import app.callback.ResultCallback;
import app.state.UnauthorizedEvent;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.Estimate;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.EstimateModel;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiStatusException;

import java.net.HttpURLConnection;

/**
 * This class will handle local and network IO to accept an estimate
 */
public class AcceptEstimateTask extends AsyncTask<Integer, Void, Boolean> {
    private static final String LOG_TAG = FreshLog.tagFor(AcceptEstimateTask.class);
    private ResultCallback listener;
    private ContentResolver contentResolver;

    public AcceptEstimateTask(ResultCallback listener, ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // Only the first Integer is used, as the estimate id; with none given the task fails at
        // once without a network call.
        if (params.length == 0) {
            FreshLog.logError(LOG_TAG, "an Integer object is required to accept estimate.");
            return false;
        }

        EvviVelApi api = EvviVelApplication.getInstance().getSession().getApi();

        Integer estimateId = params[0];

        try {
            api.accept(estimateId);
        } catch (ApiException e) {
            FreshLog.logError(LOG_TAG, "Failed to accept estimate due to ApiException.", e);
            return false;
        } catch (ApiStatusException e) {
            // We have an UNAUTHORIZED exception
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Post bus event to notify client of incorrect session
                EvviVelApplication.getInstance().getEventBus().post(
                        new UnauthorizedEvent());
            }
            // A 401 status also posts an UnauthorizedEvent on the application's event bus so the
            // app can react to a lost session; every status error ends in false.
            return false;
        } catch (Exception e) {
            // Any other exception ends the task with false and no log entry.
            return false;
        }

        // The refetch runs only after a successful accept, so the local row takes the server's
        // post-accept state; a failed fetch yields null, which saveEstimate turns into false even
        // though the accept already happened on the server.
        EstimateModel estimateModel = fetchEstimate(api, estimateId);
        return saveEstimate(estimateId, estimateModel);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // result is never null here, because doInBackground returns only false or saveEstimate's
        // boolean.
        if (result) {
            listener.onSuccess();
        } else {
            listener.onError("Failed to accept estimate.");
        }
    }

    /**
     * Returns null instead of throwing on any failure, logging it first.
     */
    private EstimateModel fetchEstimate(EvviVelApi api, Integer estimateId) {
        try {
            return api.getEstimate(estimateId);
        } catch (ApiException e) {
            FreshLog.logError(LOG_TAG, "Could not get estimate with id: " + Integer.toString(estimateId), e);
            return null;
        } catch (Exception e) {
            FreshLog.logError(LOG_TAG, "Could not get estimate with id: " + Integer.toString(estimateId), e);
            return null;
        }
    }

    /**
     * The local row is looked up by the estimate id, updated from the model and saved; any
     * exception from the lookup, update or save is logged and gives false.
     */
    private boolean saveEstimate(Integer estimateId, EstimateModel estimateModel) {
        if (estimateModel == null) {
            return false;
        }

        try {
            Estimate estimate = Estimate.findByEstimateId(contentResolver, estimateId);
            estimate.update(contentResolver, estimateModel);
            estimate.save(contentResolver);
            return true;
        } catch (Exception e) {
            FreshLog.logError(LOG_TAG, "Exception occurred when updating estimate with local id: " + Integer.toString(estimateId), e);
            return false;
        }
    }

}
