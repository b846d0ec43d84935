package analytics.tracking.model;

import java.util.HashMap;

/**
 * A page that owns its actions keyed by action id, for lookup by
 * AnalyticsDispatcher.triggerAction.
 */
public class Page extends AnalyticsItem {

    private HashMap<String, Action> actions = new HashMap<String, Action>();
    
    public void setEditing(boolean isEditing) {
        this.setAttribute("Editing", isEditing?"Yes":"No");
    }
    
    public void addAction(Action action) {
        if(actions == null) { 
            return;
        }
        // Stamps this page's name on the action, and a later action with the same id replaces the
        // earlier one.
        action.setAttribute("page", this.getName());
        this.actions.put(action.getId(), action);
    }
    
    public Action getAction(String id) {
        return this.actions.get(id);
    }
    
	@Override
	public String getType() {
		return "PAGE";
	}

}
