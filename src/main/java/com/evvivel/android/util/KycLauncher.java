package com.evvivel.android.util;

import android.content.Context;
import android.preference.PreferenceManager;

import app.http.client.PaymentCallback;
import common.billing.status.AppConstants;

import com.evvivel.android.global.AppState;

/**
 * Helper class for starting KYC check flows in a browser intent.
 */
public class KycLauncher {

    /**
     * Retrieves a WePay KYC URL and launches it as an intent.
     */
    static public void launch(Context context, AppState state) {
        // An unset gateway id is sent as the empty string; the request is still made.
        String gatewayId = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("cardAppGatewayId", "");

        // The KYC request always asks for USD.
        String currencyStr = AppConstants.USD.toString();
        PaymentCallback<String> callback = new KycCallback(context);

        state.getCardAppClient().gatewayKycUri(gatewayId, currencyStr, callback);
    }
}
