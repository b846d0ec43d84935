/*
 * Keeps a connected flag and posts a NetworkStateEvent to the Otto bus each time a connectivity
 * broadcast flips it. The constructor calls register, which attaches the receiver and seeds the
 * flag from the active network. No event is sent for that initial state; only later changes are
 * posted.
 */
package com.evvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.state.NetworkStateEvent;
import com.squareup.otto.Bus;

/**
 * Registers itself on construction and reports a NetworkStateEvent only when connectivity actually
 * changes, never on repeated identical broadcasts.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final ConnectivityManager connectivityManager;
    /**
     * Starts false but is overwritten by updateConnectionState during the constructor's register
     * call, before any broadcast is compared against it.
     */
    private boolean connected = false;
    private Bus bus;

    public NetworkStateReceiver(Context context, Bus bus) {
        super();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.bus = bus;
        this.bus.register(this);
        register(context);
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);
        // Seeding after registering means the first broadcast is compared against the device's
        // real state, not the false default.
        updateConnectionState();
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The decision rests only on EXTRA_NO_CONNECTIVITY, so a broadcast without it counts as
        // connected. For example, with connected already true, such a broadcast posts nothing.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        boolean newConnected = !noConnectivity;
        if (newConnected != connected) {
            connected = newConnected;
            bus.post(new NetworkStateEvent(connected));
        }
    }

    private void updateConnectionState() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Counts as connected only when an active network exists and its state is CONNECTED;
        // CONNECTING or any other state reads as false.
        connected = activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
    }

}
