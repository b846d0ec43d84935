package app.task;

import android.os.AsyncTask;

import app.state.OauthReauthorize;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiStatusException;

import java.net.HttpURLConnection;

/**
 * Deletes the "PayPal" payment gateway in the background and reports the outcome to the listener
 * in onPostExecute.
 */
public class DeleteGatewayTask extends AsyncTask<Void, Void, Void> {
    private static final String logTag = FreshLog.tagFor(DeleteGatewayTask.class);

    private GatewayDeleteListener listener;
    private int errorCode; // Error code reported by the API, 0 when the call succeeded
    private boolean failed; // Set when the call failed without an API error code

    public interface GatewayDeleteListener {
        void onComplete();

        void onError(final int errorCode);
    }

    public DeleteGatewayTask(GatewayDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            EvviVelApi client = EvviVelApplication.getInstance().getSession().getApiClient();
            client.deleteGateway("PayPal");
        } catch(ApiException e) {
            FreshLog.logError(logTag, "failed to delete PayPal gateway account", e);
            // Only an ApiException sets errorCode. Other failures leave it at 0 and set failed,
            // which onPostExecute reports as an error.
            errorCode = e.getErrorCode();
        } catch (ApiStatusException e) {
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A 401 posts OauthReauthorize on the application event bus. Other status codes
                // are reported to the listener as an error.
                EvviVelApplication.getInstance().getEventBus().post(new OauthReauthorize());
            } else {
                FreshLog.logError(logTag, "failed to delete PayPal gateway account", e);
                failed = true;
            }
        }  catch(Exception e) {
            FreshLog.logError(logTag, "failed to delete PayPal gateway account", e);
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null){
            // onPostExecute runs after doInBackground returns, so the errorCode written there is
            // what is read here.
            if (errorCode == 0 && !failed) {
                listener.onComplete(); // Worked
            } else {
                listener.onError(errorCode);
            }
        }
    }
}
