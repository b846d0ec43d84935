// Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves: the
// application's analytics instance, whose trackers record the hits they send here instead of
// dispatching them, so nothing leaves the machine.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /**
     * One instance per application.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A tracker set up from an XML resource of string values: ga_trackingId becomes the hits'
     * tracking id (&tid).
     */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker(this);
        try {
            XmlResourceParser config = context.getResources().getXml(configResId);
            for (int event = config.getEventType(); event != XmlPullParser.END_DOCUMENT; event = config.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(config.getAttributeValue(null, "name"))) {
                    tracker.set("&tid", config.nextText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable tracker configuration " + configResId, e);
        }
        return tracker;
    }

    void record(Map<String, String> hit) {
        hits.add(hit);
    }

    /**
     * The hits sent by this application's trackers, oldest first.
     */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
