/*
 * Builds the page map from an XML pull parser by walking its events. Each PAGE start tag creates a
 * Page keyed by its id, and each ACTION start tag met while a page is open is attached to that
 * page. Walking stops at the end of the document or at a closing Analytics tag. Parse and IO
 * errors are logged, and whatever pages were built so far are returned.
 */
package analytics.tracking;

import com.evvivel.android.util.AppLog;

import analytics.tracking.model.Action;
import analytics.tracking.model.AnalyticsItem;
import analytics.tracking.model.Page;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnalyticsXmlParser {
    private static final String TAG = AppLog.tagFor(AnalyticsXmlParser.class);

    private final XmlPullParser parser;
    
    public AnalyticsXmlParser(XmlPullParser parser) {
        this.parser = parser;
    }
    
    public Map<String,Page> parsePages() {
        Map<String,Page> pages = new HashMap<String, Page>();
        // With no parser an empty, non-null map is returned.
        if(parser == null) { 
            return pages;
        }
        
        // Lets the loop stop at the closing Analytics tag even when the document continues
        // afterwards.
        boolean endDoc = false;
        Page current = null;
        
        try {
            int event = parser.getEventType();
            while(event != XmlPullParser.END_DOCUMENT && !endDoc) {
                // The name is read for every event but used only in the tag cases.
                String currentTagName = parser.getName();
                
                switch(event) {
                case XmlPullParser.END_TAG:
                    if(currentTagName.equalsIgnoreCase("PAGE") && current != null) {
                        // Clearing the open page means ACTION tags after a closing PAGE are
                        // ignored until the next PAGE starts.
                        current = null;
                    } else if(currentTagName.equalsIgnoreCase("Analytics")) {
                        endDoc = true;
                    } 
                    break;
    
                case XmlPullParser.START_TAG:
                    if(currentTagName.equalsIgnoreCase("PAGE")) {
                        current = parseElement(parser, Page.class);
                        // A later page with the same id replaces the earlier one.
                        pages.put(current.getId(), current);
                    } 
                    else if (currentTagName.equalsIgnoreCase("ACTION")) {
                        if(current != null) {
                            Action action = parseElement(parser, Action.class);
                            // Linking the page also stores its name as the action's "page"
                            // attribute.
                            action.setPage(current);
                            current.addAction(action);
                        }
                    }
                    break;
                }
    
                // Advance
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            AppLog.logError(TAG, "Error processing XML", e);
        } catch (IOException e) {
            AppLog.logError(TAG, "Error processing XML", e);
        }
        
        return pages;
    }
    
    /**
     * Creates the item through its no-argument constructor, then checks that its getType matches
     * the current tag name case-insensitively, returning null when it differs. Otherwise each XML
     * attribute is passed through setAttribute, which routes id and name to fields and the rest
     * into the attribute map.
     */
    private <T extends AnalyticsItem> T parseElement(final XmlPullParser parser, Class<T> elementClass) {
        T out = null;
        try {
            out = elementClass.newInstance();
        } catch (InstantiationException e) {
            AppLog.logError(TAG, "Error processing event", e);
        } catch (IllegalAccessException e) {
            AppLog.logError(TAG, "Error processing event", e);
        }
        
        if(!out.getType().equalsIgnoreCase(parser.getName())) {
            return null;
        }
        
        for(int i = 0 ; i < parser.getAttributeCount() ; i++) {
            out.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        
        return out;
    }
}
