/*
 * Requests a bearer token for the stored target with the first AuthCredentials argument through
 * AuthHelper.requestToken on a worker thread, and hands the response or the caught exception to
 * the callback on the UI thread. A null response counts as failure. In that case the callback
 * receives the stored exception, which is null when requestToken returned null without throwing.
 */
package app.task;

import android.os.AsyncTask;

import app.http.client.MasterlockException;
import com.evvivel.android.auth.AuthCredentials;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.util.FreshLog;
import com.evvivel.services.http.MasterlockHttp;

public class BearerTokenTask<Params, BearerTokenResponse> extends AsyncTask<AuthCredentials, Void, MasterlockHttp.BearerTokenResponse> {
    private static final String LOG_TAG = FreshLog.tagFor(BearerTokenTask.class);


    public interface Callback2 {
        void onSuccess(MasterlockHttp.BearerTokenResponse response);
        void onException(MasterlockException exception);
    }

    public interface Callback extends Callback2 {
    }

    private Callback2 callback;
    /**
     * Written only in doInBackground and read in onPostExecute once the request has finished.
     */
    private MasterlockException exception = null;
    private String target;

    public BearerTokenTask(String target, Callback2 callback) {
        this.target = target;

        this.callback = callback;
    }

    @Override
    protected MasterlockHttp.BearerTokenResponse doInBackground(AuthCredentials... params) {
        try {
            return AuthHelper.requestToken(params[0], target);
        } catch (MasterlockException e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(MasterlockHttp.BearerTokenResponse result) {
        if(callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onException(exception);
            }
        }
    }
}
