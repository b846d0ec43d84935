/*
 * Base class for one-shot background API calls: a subclass implements callApi, which runs on the
 * worker thread and may store a value with setResult, and doInBackground turns every exception
 * into a false result. ApiException details are copied into errorCode, errorMessage and
 * errorDetails, so callbacks can read them through the getters on the task passed back to them.
 * onPostExecute then routes true to onSuccess with getResult() and false to onError, and does
 * nothing when no callback was given.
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

public abstract class ApiTask<Params, Result> extends AsyncTask<Params, Void, Boolean>
{
     protected abstract boolean callApi(Params...params)
        throws ApiException;

    public interface Callback2<Result>
    {
        void onSuccess(ApiTask task, Result result);

        void onError(ApiTask task);
    }

    /**
     * The same callback, with onFailure for onError.
     */
    public interface Callback<Result> extends Callback2<Result>
    {
        /**
         * Callback lets implementers write onFailure instead; the default onError below forwards
         * to it, so ApiTask itself only ever calls onError.
         */
        void onFailure(ApiTask task);

        default void onError(ApiTask task)
        {
            onFailure(task);
        }
    }

    /**
     * Protected so subclasses can reuse it; errorCode stays 0 and the two strings stay null when
     * no ApiException occurred.
     */
    protected void handleApiError(ApiException e)
    {
        FreshLog.logVerbose("Failed to make an API call", e);
        this.errorCode = e.getErrorCode();
        this.errorMessage = e.getErrorMessage();
        this.errorDetails = e.getErrorDetails();
    }

    private Callback2<Result> callback;
    private EvviVelApi api;
    private String errorMessage;
    private String errorDetails;
    private int errorCode;
    /**
     * Set by callApi through setResult on the worker thread and read in onPostExecute on the UI
     * thread after doInBackground returns.
     */
    private Result result;

    public ApiTask(EvviVelApi api, Callback2 callback)
    {
        this.api = api;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (callback != null)
        {
            if (result)
            {
                callback.onSuccess(this, getResult());
            }
            else
            {
                callback.onError(this);
            }
        }
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorDetails()
    {
        return errorDetails;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public Result getResult()
    {
        return result;
    }

    public void setResult(Result result)
    {
        this.result = result;
    }

    protected EvviVelApi getApi()
    {
        return api;
    }

    @Override
    protected Boolean doInBackground(Params... params)
    {
        try
        {
            // callApi's own boolean is passed through, so a subclass can report failure without
            // throwing.
            return callApi(params);
        }
        catch (ApiException e)
        {
            handleApiError(e);
        }
        catch (ApiStatusException e)
        {
            // We have an UNAUTHORIZED exception
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                // Post bus event to notify client of incorrect session
                EvviVelApplication.getInstance().getEventBus().post(
                        new UnauthorizedEvent());
            }
        }
        catch (Exception e)
        {
            FreshLog.logVerbose("Failed to make an API call", e);
        }

        // Every caught path ends here with false; only a 401 status additionally posts
        // UnauthorizedEvent, and other statuses are dropped without a log.
        return false;
    }
}
