package com.evvivel.android.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvivel.android.R;

/**
 * Activity base for simple Activities with custom action bar actions.
 * 
 * Allows the user to simply provide a resource id for their menu and
 * the ids of the actions defined there along with the ids of any 
 * additional action bar items they want to receive click events from
 * and this class will take care of the wiring.
 *
 */
public class CustomActionBarActivity extends BaseActivity {

    /**
     * Collection of the ids of all action bar item ids including ones in the 
     * overflow menu and any custom ones. 
     */
    protected int[] actionItemIds;
    protected ActionBar actionBar;

    /**
     * Override to provide the int array of all of the ids for the actions
     * in this activity's menu. You must also include ids for any custom 
     * action bar items that you may have in your action bar layout.
     * 
     * @return array of action item ids for this activity.
     */
    public int[] getActionItemIds() {
        // save and home
        return new int[] {
                         // save
                         R.id.menu_save, 
                         // home
                         R.id.home
                      };
    }

    /**
     * The same ids under the name some screens override.
     */
    public int[] getActionIds() {
        return getMenuActionIds();
    }

    public int[] getMenuActionIds() {
        return getActionItemIds();
    }

    /**
     * Replaces the standard bar with layoutResId and hides the title and home icon.
     */
    public void lookupButtonAction(int layoutResId) {
        // custom action bar
        actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setCustomView(layoutResId);
    }

    public void setActionBarTitle(String title) {
        TextView titleView = (TextView)findViewById(R.id.title);
        titleView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The ids must be read before onCreateOptionsMenu, which loops over actionItemIds.
        actionItemIds = getActionIds();
        // This layout must contain R.id.title, or setActionBarTitle fails.
        lookupButtonAction(R.layout.action_bar_x_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        // load all menu actions
        getMenuInflater().inflate(getMenuResId(), menu);
        
        // wire the listener for each item id
        int len = actionItemIds.length;
        View actionItem;
        for (int i = 0; i < len; i++) {
            // try to lookup by id because it could also be a custom action bar item.
            actionItem = findViewById(actionItemIds[i]);
            if (actionItem == null) {
                // couldn't find the action item; look for the same item in the menu
                MenuItem actionBarItem = menu.findItem(actionItemIds[i]);
                if (actionBarItem != null) {
                    // cannot assume that it is the same id, need to grab the inflated
                    // view from the menu item itself
                    actionItem = actionBarItem.getActionView();
                }
            }

            // make sure we found the item
            if (actionItem != null) {
                // One listener is created per found item.
                actionItem.setOnClickListener(new ActionBarClickListener(this));                                
            } 
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Override to provide the menu resource id. By default, edit_menu.xml is provided.
     * You must override if you have a custom menu resource.
     * 
     * @return valid menu resource id
     */
    public int getMenuResId() {
        // Subclasses with their own menu must override this. The ids in getActionItemIds should
        // match the menu.
        return R.menu.edit_menu;
    }

    /**
     * Override to handle clicks on action items.
     *
     * @return true by default
     */
    public boolean onActionItemClick(View v) {
        return true;
    }

    // A click on an action item, under each name the screens override; each passes it on to the
    // next, so the screen's own handler runs whichever name it uses.

    void onActionBarClick(View v) {
        onActionButtonClick(v);
    }

    public boolean onActionButtonClick(View v) {
        return onActionViewClick(v);
    }

    public boolean onActionViewClick(View v) {
        return onActionClicked(v);
    }

    public boolean onActionClicked(View v) {
        return onActionItemClicked(v);
    }

    public boolean onActionItemClicked(View v) {
        return onActionItemClick(v);
    }

    // The custom bar: its title and its back (home) item, under the names the screens use.

    public CustomActionBarActivity getActionBarView() {
        return this;
    }

    public CustomActionBarActivity getActionBarHelper() {
        return this;
    }

    public CustomActionBarActivity getActionBarController() {
        return this;
    }

    public CustomActionBarActivity getActionBarMenu() {
        return this;
    }

    public void setTitleEnabled(boolean enabled) {
        findViewById(R.id.title).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBackButtonEnabled(boolean enabled) {
        findViewById(R.id.home).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the screen edits a stored entity rather than a new one: analytics' edit mode, set
     * before the screen is reported in onResume.
     */
    public void setEditing(boolean editing) {
        getAnalytics().setEditMode(editing);
    }

    public void setEditMode(boolean editing) {
        setEditing(editing);
    }

    // A screen opened from a sync error (SyncErrorManager) gets the failed entity's id and shows
    // its errors at once.

    protected int getSavedEntityId() {
        return getIntent().getIntExtra("sync_error_entity_id", -1);
    }

    protected int getFallbackLocalId() {
        return getSavedEntityId();
    }

    protected boolean shouldValidateOnCreate() {
        return getIntent().hasExtra("sync_error_code");
    }

    protected boolean shouldValidateOnOpen() {
        return shouldValidateOnCreate();
    }

    /**
     * Override to set up the standard action bar of the screen.
     */
    public void setupActionBar(int whichList) {
    }

    /**
     * The screen's soft keyboard, shown or hidden through setKeyboardVisible.
     */
    public CustomActionBarActivity getKeyboardHelper() {
        return this;
    }

    public void setKeyboardVisible(boolean visible) {
        getWindow().setSoftInputMode(visible ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
