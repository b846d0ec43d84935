/*
 * Reports whether an active network exists and is connected or connecting, as seen by the system
 * ConnectivityManager.
 */
package com.evvivel.android.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context cx) {
        ConnectivityManager connectionManager =
                ((ConnectivityManager)
                        cx.getSystemService(Context.CONNECTIVITY_SERVICE));

        // getActiveNetworkInfo returns null when there is no active network, so it is checked
        // first.
        return null != connectionManager.getActiveNetworkInfo() &&
                connectionManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
