/*
 * Asks the current session's API client to create a session for a target string and passes the
 * resulting id, or null on any failure, to the callback on the UI thread. Failures are logged, and
 * a 401 status also posts UnauthorizedEvent.
 */
package app.task;

import android.os.AsyncTask;

import app.state.UnauthorizedEvent;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiStatusException;

import java.net.HttpURLConnection;

public class CreateSessionTask extends AsyncTask<String, Void, String> {
    private static final String LOG_TAG = FreshLog.tagFor(CreateSessionTask.class);

    public interface Callback2 {
        void onSessionCreated(String sessionId);
    }

    private Callback2 callback;

    public CreateSessionTask(Callback2 callback) {
        super();
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only params[0] is used as the target; with none at all the task returns null without a
        // call.
        if (params.length == 0) {
            FreshLog.logError(LOG_TAG, "A target is required to create a session.");
            return null;
        }
        // Stays null unless createSession returns normally, so every failure path yields null.
        String sessionId = null;
        try {
            EvviVelApi api = EvviVelApplication.getInstance().getSession().getApi();
            sessionId = api.createSession(params[0]);
        } catch (ApiException e) {
            FreshLog.logError(LOG_TAG, "session.create failed for " + params[0], e);
        } catch (ApiStatusException e) {
            // We have an UNAUTHORIZED exception
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Post bus event to notify client of incorrect session
                EvviVelApplication.getInstance().getEventBus().post(
                        new UnauthorizedEvent());
            }
        } catch (Exception e) {
            FreshLog.logError(LOG_TAG, "session.create failed for " + params[0], e);
        }

        return sessionId;
    }

    @Override
    protected void onPostExecute(String s) {
        // The callback is called on failure too, with null, so callers tell success from failure
        // by the id itself.
        if (callback != null) {
            callback.onSessionCreated(s);
        }
    }
}
