package analytics.tracking;

import android.content.Context;

import analytics.tracking.model.Action;
import analytics.tracking.model.Page;

import com.evvivel.android.R;
import com.evvivel.android.util.AppLog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * Reports pages as screen views and actions and action results as events to Google Analytics
 * through one Tracker created in start. initialize does nothing, and global properties and item
 * attributes are not sent. An action result is sent with category "ActionResult" and the action
 * name only, and the result map is used only to decide whether to send. A user id set before start
 * is kept in the base class and applied when the tracker is created.
 */
public class GoogleAnalyticsTracker extends AnalyticsTracker {
    private static final String TAG = AppLog.tagFor(GoogleAnalyticsTracker.class);

    /**
     * Null until start runs; the tracking methods use it without a null check.
     */
    private Tracker tracker;
    private Context context;

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        // Before start only the stored id changes; start copies it into the new tracker.
        if(tracker != null) {
            tracker.set("&uid", userId);
        }
    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    public void start(Context context) {
        this.context = context;
        // Only the first start creates the tracker; later calls only replace the stored context.
        if(tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
            tracker = ga.newTracker(R.xml.global_tracker);
            // Applies whatever id setUserId stored earlier, which is "" if it was never called.
            tracker.set("&uid", this.getUserId());
            tracker.enableAdvertisingIdCollection(true);
        }
    }

    @Override
    public void trackPage(Page page) {
        if(page != null) {
            // The screen name stays set on the tracker, so later hits carry it as well.
            tracker.setScreenName(page.getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            AppLog.logWarning(TAG, "Page not found in pageViewed");
        }
    }

    @Override
    public void trackAction(Action action) {
        if(action != null) {
            // Each action becomes an event with category "Action" and the action name as its
            // action.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(action.getName())
                    .build());
        } else {
            AppLog.logWarning(TAG, "Action not found in actionTriggered");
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
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ActionResult")
                    .setAction(action.getName())
                    .build());
        }
    }
}
