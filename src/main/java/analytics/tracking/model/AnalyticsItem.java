package analytics.tracking.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared base for pages and actions. It keeps an id, a name and a map of other attributes filled
 * through setAttribute, and getType names the XML tag the item is read from.
 */
public abstract class AnalyticsItem {
    protected String id;
    protected String name;
    protected HashMap<String, Object> attributes = new HashMap<String, Object>();
    
    public AnalyticsItem() {
    }
    
    public String getId() {
        return this.id;
    }
    
    public String getName() {
        return this.name;
    }
    
    public Map<String, Object> getAttributes() {
        return this.attributes;
    }
    
    public void setAttribute(String name, String value) {
        // Keys "id" and "name" are matched case-insensitively and go to fields, so they never
        // appear in the attribute map that trackers send.
        if(name.equalsIgnoreCase("id")) {
            this.id = value;
        } else if (name.equalsIgnoreCase("name")) {
            this.name = value;
        } else {
            this.attributes.put(name, value);
        }
    }
    
    /**
     * AnalyticsXmlParser compares this with the tag name to accept an element.
     */
    public abstract String getType();
    
    public AnalyticsItem(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
