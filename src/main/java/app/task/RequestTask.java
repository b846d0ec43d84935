/*
 * Asks MasterlockClient to send an email login for the given name on a background thread. Both
 * listener callbacks are called inside doInBackground, so they run on the worker thread rather
 * than the main thread. There is no onPostExecute.
 */
package app.task;

import android.os.AsyncTask;

import app.http.client.MasterlockClient;
import app.http.client.MasterlockException;

public class RequestTask extends AsyncTask<Void, Void, Void> {

    public interface RequestListener {
        void onSuccess();
        void onFailure(MasterlockException exception);
    }

    private final MasterlockClient client;
    private final String name;
    private final RequestListener callback;

    public RequestTask(MasterlockClient client, String name, RequestListener callback) {
        this.client = client;
        this.name = name;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            client.requestEmailLogin(name);
            // onSuccess runs only if requestEmailLogin returns without MasterlockException. Other
            // exceptions are not caught here, and callback must not be null.
            callback.onSuccess();
        } catch (MasterlockException e) {
            callback.onFailure(e);
        }
        return null;
    }
}
