// Stand-in for Google Analytics' Tracker (see GoogleAnalytics.java): fields set on it are added to
// each hit it sends; a sent hit is recorded by its GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    /**
     * A null value removes the field.
     */
    public void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    /**
     * The hit's own parameters win over the tracker's fields.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        analytics.record(hit);
    }
}
