/*
 * Bridges the system headset-plug broadcast to an Otto bus. register() and unregister() attach and
 * detach the receiver on the constructor's context, and each received broadcast is read and posted
 * as one event.
 */
package com.evvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.state.AudioJackEvent;
import com.squareup.otto.Bus;

/**
 * Turns each headset plug broadcast into an AudioJackEvent(microphone, inserted).
 */
public class AudioJackReciever extends BroadcastReceiver {
    private Context context;
    private Bus bus;

    public AudioJackReciever(Context context, Bus bus) {
        this.bus = bus;
        this.bus.register(this);
        this.context = context;
    }

    public void register() {
        IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(this, mIntentFilter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "microphone" and "state" extras count as true only when they equal 1. A missing
        // extra defaults to 0, so it reads as false.
        int state = intent.getIntExtra("microphone", 0);
        boolean microphone = state == 1;
        state = intent.getIntExtra("state", 0);
        boolean inserted = state == 1;
        bus.post(new AudioJackEvent(microphone, inserted));
    }
}
