/*
 * Creates a gateway from the first GatewayFields argument through the session's API client, then
 * calls the callback's onComplete or onError(errorCode) on the UI thread. Failures are recorded in
 * two fields. errorCode holds an ApiException's code, and failed covers status errors and other
 * exceptions. So onError can receive 0 when no API error code exists.
 */
package app.task;

import android.os.AsyncTask;

import app.state.UnauthorizedEvent;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.request.GatewayFields;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiStatusException;

import java.net.HttpURLConnection;

/**
 * This class will handle network IO to create a gateway
 */
public class GatewayCreateTask extends AsyncTask<GatewayFields, Void, Void> {
    private static final String LOG_TAG = FreshLog.tagFor(GatewayCreateTask.class);
    /**
     * Zero means no ApiException code was recorded; onPostExecute treats a zero code with failed
     * unset as success.
     */
    private int errorCode;
    private boolean failed;

    public interface Callback2 {
        void onComplete();
        void onError(int errorCode);
    }

    private Callback2 callback;

    public GatewayCreateTask(Callback2 callback) {
        super();
        this.callback = callback;
    }


    @Override
    protected Void doInBackground(GatewayFields... params) {
        // Only params[0] is used as the gateway fields.
        if (params.length == 0) {
            FreshLog.logError(LOG_TAG, "GatewayModifyParams is required to create a Gateway.");
            return null;
        }

        try {
            EvviVelApi api = EvviVelApplication.getInstance().getSession().getApi();
            api.createGateway(params[0]);
        } catch (ApiException e) {
            FreshLog.logError(LOG_TAG, "gateway.create failed for " + params[0], e);
            errorCode = e.getErrorCode();
        } catch (ApiStatusException e) {
            FreshLog.logError(LOG_TAG, "gateway.create failed for " + params[0], e);
            // Set here because a status error carries no API error code to store.
            failed = true;
            // We have an UNAUTHORIZED exception
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Post bus event to notify client of incorrect session
                EvviVelApplication.getInstance().getEventBus().post(
                        new UnauthorizedEvent());
            }
        } catch (Exception e) {
            FreshLog.logError(LOG_TAG, "gateway.create failed for " + params[0], e);
            failed = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(callback != null) {
            // Either signal counts as failure; after a status error or other exception the
            // callback gets errorCode 0.
            if(errorCode != 0 || failed) {
                callback.onError(errorCode);
            } else {
                callback.onComplete();
            }
        }
    }
}
