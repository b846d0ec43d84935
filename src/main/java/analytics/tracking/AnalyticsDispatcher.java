/*
 * Fans analytics calls out to every configured tracker in array order, resolving page names and
 * action ids against a map of Page definitions, such as the one AnalyticsXmlParser.parsePages
 * returns. Lookups that miss make trackPage and triggerAction return null and notify no tracker.
 * The trackers shown create their clients in start, so start has to run before any tracking call.
 */
package analytics.tracking;

import android.content.Context;
import android.text.TextUtils;

import analytics.tracking.model.Action;
import analytics.tracking.model.Page;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsDispatcher {
    private AnalyticsTracker[] trackers;
    private Map<String, Page> pages;

    public AnalyticsDispatcher(AnalyticsTracker[] trackers, Map<String, Page> pages) {
        this.trackers = trackers;
        this.pages = pages;
    }

    public void initialize(Context context) {
        for(AnalyticsTracker trk : trackers) {
            trk.initialize(context);
        }
    }

    public void start(Context context) {
        for(AnalyticsTracker trk : trackers) {
            trk.start(context);
        }
    }

    public void setUserId(String userId) {
        for(AnalyticsTracker trk : trackers) {
            // An empty id becomes null so trackers clear it, while null and non-empty ids pass
            // through unchanged: "" goes out as null, "u42" as "u42".
            if(userId != null && userId.length() == 0) {
                trk.setUserId((String)null);
            } else {
                trk.setUserId(userId);
            }
        }
    }

    public Page getPage(String pageName) {
        return this.pages.get(pageName);
    }

    /**
     * Returns the resolved Page so callers can reuse it, or null without tracking when the name is
     * unknown.
     */
    public Page trackPage(String pageName) {
        Page page = this.pages.get(pageName);
        if(page == null) {
            return null;
        }

        for(AnalyticsTracker trk : trackers) {
            trk.trackPage(page);
        }

        return page;
    }

    public void setCurrentScreen(String pageName) {
        // The returned Page is discarded here.
        trackPage(pageName);
    }

    public void setProperty(String key, String value) {
        // A null value is still forwarded, and AnalyticsTracker.setProperty treats that as
        // removing the key.
        if(key == null) {
            return;
        }

        for(AnalyticsTracker trk : trackers) {
            trk.setProperty(key, value);
        }
    }

    /**
     * Resolves the page first and then the action within that page, so an action id only matches
     * inside its own page.
     */
    public Action triggerAction(String pageName, String actionId) {
        final Page page = this.pages.get(pageName);
        if(page == null) {
            return null;
        }

        final Action action = page.getAction(actionId);
        if(action == null) {
            return null;
        }

        for(AnalyticsTracker trk : trackers) {
            trk.trackAction(action);
        }

        return action;
    }

    /**
     * Whether the screen edits a saved record or creates one.
     */
    public void setEditMode(boolean editMode) {
        // Stored as the string "true" or "false" under the "edit_mode" key on every tracker.
        setProperty("edit_mode", String.valueOf(editMode));
    }

    public void trackAction(Action action) {
        for(AnalyticsTracker trk : trackers) {
            trk.trackAction(action);
        }
    }

    public void trackActionResult(Action action, String result, String reason) {
        // A null reason becomes the one-element list [null], which is not empty, so "Reason" is
        // still put into the result map.
        trackActionResult(action, result, Arrays.asList(reason));
    }

    public void trackActionResult(Action action, String result, Collection<String> reason) {
        if(action == null) {
            return;
        }
        // A null or empty result drops the whole call, and trackers are not notified.
        if(TextUtils.isEmpty(result)) {
            return;
        }

        // A fresh map per call holds "Result" and, only when non-empty, the reason collection
        // itself under "Reason".
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("Result", result);
        if(reason != null && !reason.isEmpty()) {
            resultMap.put("Reason", reason);
        }

        for(AnalyticsTracker trk : trackers) {
            trk.trackActionResult(action, resultMap);
        }
    }
}
