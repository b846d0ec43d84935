package analytics.tracking;

import android.content.Context;

import analytics.tracking.model.Action;
import analytics.tracking.model.Page;

import com.evvivel.android.util.AppLog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reports pages, actions and action results as Mixpanel events whose properties are built through
 * mergeProperties. The tracker's global properties come first, then page attributes, then action
 * attributes, then the result map, with later sources winning on shared keys. The client is
 * obtained in start, and setUserId forwards the id to identify only once a client exists.
 */
public class MixpanelTracker extends AnalyticsTracker {
    private static final String TAG = AppLog.tagFor(MixpanelTracker.class);

    /**
     * Null until start assigns it; every other method except setUserId uses it directly.
     */
    MixpanelAPI mixpanel;

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        if(mixpanel != null) {
            mixpanel.identify(userId);
        }
    }

    @Override
    public void initialize(Context context) {
        // Requires start to have set the client first.
        mixpanel.flush();
    }

    @Override
    public void start(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
    }

    @Override
    public void trackPage(Page page) {
        if(page != null) {
            // A page attribute overrides a global property of the same key in the event data.
            Map<String,Object> map = mergeProperties(getProperties(), page.getAttributes());
            mixpanel.track(page.getName(), new JSONObject(map));
            AppLog.logVerbose(TAG, "Tracking " + page.getName() + " with properties : " + map.toString());
        } else {
            AppLog.logWarning(TAG, "Page not found in pageViewed");
        }
    }

    @Override
    public void trackAction(Action action) {
        if(action != null) {
            // Action attributes, which include the "page" name, override page attributes, which
            // override global properties.
            Map<String,Object> map = mergeProperties(getProperties(), action.getPageProperties(), action.getAttributes());
            // Formatting with "%s" turns a null action name into the text "null" instead of
            // passing null.
            mixpanel.track(String.format("%s", action.getName()), new JSONObject(map));
            AppLog.logVerbose(TAG, "Tracking " + action.getName() + " with properties : " + map.toString());
        } else {
            AppLog.logWarning(TAG, "Action not found in actionTriggerred");
        }
    }

    @Override
    public void trackActionResult(Action action, Map<String, Object> resultMap) {
        if((action == null) || (resultMap == null)) {
            AppLog.logWarning(TAG, String.format("ActionResult requirements not met. Action: %s, resultMap:%s",
                (action != null? action.getName() : "<null>"), 
                (resultMap != null? resultMap.toString() : "<null>"))
            );
            return;
        } else {
            // The result map is merged last, so its "Result" and "Reason" keys override any
            // attribute of the same name.
            Map<String,Object> map = mergeProperties(getProperties(), action.getPageProperties(), action.getAttributes(), resultMap);
            // The event name adds a ".Result" suffix, so an action named "Save" is sent as
            // "Save.Result".
            this.mixpanel.track(String.format("%s.Result", action.getName()), new JSONObject(map));
            AppLog.logVerbose(TAG, "Tracking Result " + action.getName() + " with properties : " + map.toString());
        }
    }
}
