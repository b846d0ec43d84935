package com.evvivel.android.global;

import android.app.Application;

import analytics.tracking.AnalyticsDispatcher;
import analytics.tracking.AnalyticsTracker;
import analytics.tracking.AnalyticsXmlParser;
import analytics.tracking.GoogleAnalyticsTracker;
import analytics.tracking.MixpanelTracker;
import app.state.BusHolder;
import com.squareup.otto.Bus;
import com.evvivel.android.R;
import com.evvivel.android.receiver.AudioJackReciever;

/**
 * The application: holds the session state and the event bus that the whole app shares.
 */
public class EvviVelApplication extends Application {

    private static EvviVelApplication instance;

    private AppState session;
    private AnalyticsDispatcher analytics;

    private AudioJackReciever audioJack;
    private boolean audioJackEnabled;

    public static EvviVelApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        session = new AppState(this);
        analytics = new AnalyticsDispatcher(new AnalyticsTracker[] {new GoogleAnalyticsTracker(), new MixpanelTracker()},
                new AnalyticsXmlParser(getResources().getXml(R.xml.analytics)).parsePages());
        // start() makes the trackers' clients, which initialize() uses
        analytics.start(this);
        analytics.initialize(this);
        // the user who signed in before this start
        if (session.isLoggedIn()) {
            analytics.setUserId(session.getAccountName());
        }
    }

    /**
     * Reports the screens (res/xml/analytics.xml) and what the user does on them.
     */
    public AnalyticsDispatcher getAnalytics() {
        return analytics;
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

    public Bus getEventBus() {
        return BusHolder.getBus();
    }

    /**
     * Headset plugs reach the event bus (as AudioJackEvent) from now on, until disableAudioJack.
     */
    public void enableAudioJack() {
        if (!audioJackEnabled) {
            if (audioJack == null) {
                audioJack = new AudioJackReciever(this, getEventBus());
            }
            audioJack.register();
            audioJackEnabled = true;
        }
    }

    public void disableAudioJack() {
        if (audioJackEnabled) {
            audioJack.unregister();
            audioJackEnabled = false;
        }
    }
}
