/*
 * Base class for one analytics backend, holding its user id and a map of global properties that
 * subclasses can fold into event data through mergeProperties. Subclasses supply the lifecycle and
 * tracking methods.
 */
package analytics.tracking;

import android.content.Context;

import analytics.tracking.model.Action;
import analytics.tracking.model.Page;

import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsTracker {

    /**
     * Starts as an empty string, not null, until setUserId runs.
     */
    protected String userId = "";
    protected final Map<String, Object> properties = new HashMap<String, Object>();
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public String getUserId() {
        return this.userId;
    }
    
    protected Map<String,Object> getProperties() {
        return this.properties;
    }
    
    public void setProperty(String key, String value) {
        if(key == null) {
            return;
        }
        
        // A null value removes the key instead of storing null.
        if(value != null) {
            this.properties.put(key, value);
        } else {
            this.properties.remove(key);
        }
    }
    
    /**
     * Copies the maps into a new map in argument order, so later maps win on shared keys: {a=1}
     * then {a=2} gives {a=2}. Null or empty maps are skipped, and an empty result is returned when
     * all are skipped.
     */
    protected Map<String,Object> mergeProperties(Map<String,Object> ...lstMaps) {
        Map<String, Object> merged = new HashMap<String, Object>();
        for(Map<String,Object> map : lstMaps) {
            if(map == null || map.size() == 0) {
                continue;
            }
            merged.putAll(map);
        }
        return merged;
    }

    public abstract void initialize(Context context);
    public abstract void start(Context context);
    public abstract void trackPage(Page pageName);
    public abstract void trackAction(Action action);
    public abstract void trackActionResult(Action action, Map<String,Object> resultMap);
}
