/*
 * Pulls card reader orders and gateway connections from the payment client and caches what it
 * needs in the default SharedPreferences, then reports to an optional callback. Orders feed
 * CardReaderUtil, which derives a date; that date and the synced order are saved only when a date
 * exists. The first gateway connection's id, account id, reader price and account state go into
 * fixed preference keys. A PaymentException stops the sync where it occurred and is logged. Only a
 * 401 status marks the run unauthorized, which onPostExecute reports as onFailure; every other
 * outcome is reported as onSuccess.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.http.client.MasterlockClient;
import app.http.client.PaymentClient;
import app.http.client.PaymentException;
import com.evvivel.android.payments.CardReaderUtil;
import com.evvivel.android.util.FreshLog;
import com.evvivel.services.entities.cardapp.CardReaderOrder;
import com.evvivel.services.entities.cardapp.GatewayConnection;

import java.net.HttpURLConnection;
import java.util.Date;

public class CardReaderSyncTask<Params, Void> extends AsyncTask<Params, Void, Void> {
    private static final String LOG_TAG = FreshLog.tagFor(BearerTokenTask.class);
    private Context context;
    private boolean unauthorized = false;

    public interface Callback2 {
        void onSuccess();
        void onFailure();
    }

    public interface Callback extends Callback2 {
    }

    private PaymentClient gatewayClient;

    private MasterlockClient cardReaderClient;
    private Callback2 callback;


    /**
     * The callback is not a constructor argument; it must be set with setCallback before the task
     * finishes, or no result is reported.
     */
    public CardReaderSyncTask(Context applicationContext, MasterlockClient cardReaderClient, PaymentClient gatewayClient) {
        this.context = applicationContext;
        this.cardReaderClient = cardReaderClient;
        this.gatewayClient = gatewayClient;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Params... params) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            CardReaderOrder[] cardReaderOrders = gatewayClient.cardReaderOrders();
            Date latestOrderDate = CardReaderUtil.computeFirstOrderDate(cardReaderOrders);

            // When no date is computed, neither the date nor the order is written, so previously
            // saved values stay.
            if(latestOrderDate != null) {
                CardReaderUtil.saveFirstOrderDate(latestOrderDate, preferences);
                CardReaderUtil.syncBestOrder(cardReaderOrders, preferences);
            }

            GatewayConnection[] gatewayConnectionModels = gatewayClient.gatewayConnections();

            // Only the first connection is stored; a null or empty array leaves the earlier keys
            // untouched.
            if(gatewayConnectionModels != null && gatewayConnectionModels.length > 0) {
                SharedPreferences.Editor editor = preferences.edit();
                GatewayConnection gatewayConnectionModel = gatewayConnectionModels[0];

                editor.putString("cardAppGatewayId", gatewayConnectionModel.id);
                editor.putLong("cardAppMerchantAccountId", gatewayConnectionModel.accountId);
                editor.putString("cardAppReaderPrice", gatewayConnectionModel.cardReaderPrice);
                editor.putString("cardAppAccountStatus", gatewayConnectionModel.accountState);
                // apply stores all four values in one asynchronous write.
                editor.apply();
            }

        } catch (PaymentException e) {
            FreshLog.logWarning(e.getMessage(), e);
            // getStatusCode returns an Integer object here, unboxed for the comparison.
            if(e.getStatusCode().intValue() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                unauthorized = true;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if(callback != null) {
            if (unauthorized) {
                callback.onFailure();
            } else {
                callback.onSuccess();
            }
        }
    }
}
