package com.evvivel.android.global;

import android.app.Application;

import app.state.BusHolder;
import c.k.a.d_2;

/**
 * The application: holds the session state and the event bus that the whole app shares.
 */
public class EvviVelApplication extends Application {

    private static EvviVelApplication instance;

    private AppState session;

    public static EvviVelApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        session = new AppState(this);
    }

    public AppState getSession() {
        return session;
    }

    public AppState getAppComponent() {
        return session;
    }

    public AppState getSettings() {
        return session;
    }

    public d_2 getEventBus() {
        return BusHolder.getBus();
    }
}
