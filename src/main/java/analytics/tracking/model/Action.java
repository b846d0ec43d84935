package analytics.tracking.model;

import java.util.Map;

/**
 * A trackable action, usually read from an ACTION element and optionally linked to the Page that
 * holds it. It intercepts one attribute to set its result-expected flag.
 */
public class Action extends AnalyticsItem {

    protected Boolean resultExpected = false;
    private Page page = null;
    
    public Action() {
    }
    
    /**
     * The page must be non-null, because its name is stored right away as the "page" attribute.
     */
    public void setPage(Page page) {
        this.page = page;
        setAttribute("page", page.getName());
    }
    
    public Map<String,Object> getPageProperties() {
        if(page != null) {
            return page.getAttributes();
        }
        // Returning null is harmless to mergeProperties, which skips null maps.
        return null;
    }
    
    public Boolean isResultExpected() {
        return this.resultExpected;
    }
    
    @Override
    public void setAttribute(String name, String value) {
        // Only "true", in any case, sets the flag; other values are dropped and are neither stored
        // nor able to reset a true flag.
        if(name.equalsIgnoreCase("RESULTEXPECTED")) {
            if(value.equalsIgnoreCase("true")) {
                this.resultExpected = true;
            }
        } else {
            super.setAttribute(name, value);
        }
    }

    public Action(String id, String name) {
        super(id, name);
    }
    
    public Action(String id, String name, Page page) {
        super(id, name);
        this.setPage(page);
    }
    
	@Override
	public String getType() {
		return "ACTION";
	}
}
