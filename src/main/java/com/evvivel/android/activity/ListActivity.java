/*
 * Base for screens that list records from a content provider. The list container shows either a
 * list fragment or an interstitial fragment, chosen by whether the subclass's filter selection
 * counts any rows. Subclasses supply the layout, menu, content URI and data loading through the
 * abstract hooks. refreshData is called whenever a list fragment is created, a tab changes or the
 * search text changes. Filter state (search query, dates, status index, tab) lives in fields that
 * listeners such as SearchQueryListener also write. onCreate recovers fragments after recreation,
 * and onResume re-counts rows and re-syncs the menu items.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.util.SyncRequester;
import com.evvivel.android.view.EntityListFragment;
import com.evvivel.android.view.FolderTabBarView;
import com.evvivel.android.view.InterstitialFragment;
import com.evvivel.android.view.MessageDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ListActivity extends BaseActivity implements FolderTabBarView.TabSelectionListener {

    /**
     * Tags let onCreate find the fragments the FragmentManager restored after recreation, instead
     * of adding second copies.
     */
    private static final String LIST_FRAGMENT_TAG = "list_fragment";
    private static final String INTERSTITIAL_FRAGMENT_TAG = "interstitial_fragment";

    protected EntityListFragment listFragment;
    private Fragment interstitialFragment;
    private FolderTabBarView folderTabBar;
    ImageView refreshIconView;
    protected MenuItem refreshMenuItem;
    protected MenuItem searchMenuItem;
    protected MenuItem addMenuItem;
    /**
     * Index of the selected folder tab; it is fed into the where clause and set to 0 in onCreate
     * when a tab bar exists.
     */
    private int tabIndex;
    protected String searchQuery;
    protected Date startDate;
    protected Date endDate;
    /**
     * Position in the subclass's status filter string array; null or 0 both mean no status filter.
     */
    protected Integer statusFilterIndex;
    /**
     * Set once onCreateOptionsMenu has run; onResume touches the menu items only after that.
     */
    protected boolean menuCreated;
    protected TextView filterSummaryText;
    protected View filterBarView;
    /**
     * Guards the refresh animation so that starting twice in a row has no effect.
     */
    protected boolean refreshing;
    /**
     * True only while the layout has a folder tab bar and hideFolderTabs has not been called;
     * updateViewState checks it before touching the bar.
     */
    private boolean hasFolderTabs;

    private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setTitle(getTitleResId());
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Clears every filter except the folder tab; it does not reload the list itself.
     */
    protected void clearFilters() {
        searchQuery = null;
        startDate = null;
        endDate = null;
        statusFilterIndex = null;
    }

    protected abstract void attachListFragment(EntityListFragment fragment);

    /**
     * Builds a list fragment and hands it to the subclass to wire up; showListFragment adds it to
     * the container.
     */
    protected EntityListFragment createListFragment() {
        EntityListFragment fragment = new EntityListFragment();
        attachListFragment(fragment);
        return fragment;
    }

    protected abstract void refreshData();

    protected abstract void attachFragment(Fragment fragment);

    /**
     * Built the same way as the list fragment; shown in its place when the record count is zero.
     */
    protected Fragment createInterstitialFragment() {
        Fragment fragment = new InterstitialFragment();
        attachFragment(fragment);
        return fragment;
    }

    /**
     * Clears the flag as well as hiding the bar, so later updateViewState calls leave the bar
     * hidden.
     */
    protected void hideFolderTabs() {
        hasFolderTabs = false;
        if (folderTabBar != null) {
            folderTabBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while a list fragment is already held. Otherwise the subclass wires the new
     * fragment and refreshData runs before the commit. The add and the interstitial removal share
     * one transaction, so the container swaps in a single step.
     */
    protected void showListFragment() {
        if (this.listFragment == null) {
            this.listFragment = createListFragment();
            refreshData();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.list_container, this.listFragment, LIST_FRAGMENT_TAG);
            if (this.interstitialFragment != null) {
                ft.remove(this.interstitialFragment);
                this.interstitialFragment = null;
            }
            ft.commit();
        }
    }

    /**
     * Mirror of showListFragment. The list field is nulled so that the next showListFragment
     * builds a fresh list fragment and reloads its data.
     */
    protected void showInterstitialFragment() {
        if (this.interstitialFragment == null) {
            this.interstitialFragment = createInterstitialFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.list_container, this.interstitialFragment, INTERSTITIAL_FRAGMENT_TAG);
            if (this.listFragment != null) {
                ft.remove(this.listFragment);
                this.listFragment = null;
            }
            ft.commit();
        }
    }

    protected int getTabIndex() {
        return tabIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Both flags start false each time the activity is created.
        refreshing = false;
        menuCreated = false;

        // we define a refresh icon ourselves
        LayoutInflater li = getLayoutInflater();
        // Inflated with no parent; startRefreshAnimation later installs the icon's parent layout
        // as the refresh item's action view.
        View refreshIconLayout = li.inflate(R.layout.action_bar_indeterminate_imageview, null);
        refreshIconView = (ImageView) refreshIconLayout.findViewById(R.id.refreshIcon);

        refreshMenuItem = (MenuItem) findViewById(R.id.refresh);

        folderTabBar = (FolderTabBarView) findViewById(R.id.folder_tab_view);
        // A layout without a folder_tab_view runs without tabs, and the tab index keeps its
        // default.
        hasFolderTabs = (folderTabBar != null);
        if (hasFolderTabs) {
            folderTabBar.setFolderTabBarViewHandler(this);
            tabIndex = 0;
        }

        // After recreation the FragmentManager has restored whichever fragment was showing. It is
        // found by tag and re-attached to this new activity instead of being created again, and a
        // restored list gets its data reloaded.
        if (savedInstanceState != null) {
            listFragment = (EntityListFragment) getSupportFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
            if (listFragment != null) {
                attachListFragment(listFragment);
                refreshData();
            }

            interstitialFragment = getSupportFragmentManager().findFragmentByTag(INTERSTITIAL_FRAGMENT_TAG);
            if (interstitialFragment != null) {
                attachFragment(interstitialFragment);
            }
        }

        // Runs after setContentView, using the subclass's title resource and the up arrow.
        setupActionBar();
    }

    protected abstract int getTitleResId();

    protected abstract int getMenuResId();

    protected abstract int getSearchHintResId();

    protected abstract int getLayoutId();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(getMenuResId(), menu);

        // Both items are updated right away because their visibility depends on sync state,
        // network and record count, not on the menu resource.
        refreshMenuItem = menu.findItem(R.id.refresh);
        updateRefreshItem();

        searchMenuItem = menu.findItem(R.id.search);
        updateSearchItem();

        // The menu resource has to give the search item a SearchView action view; the cast and the
        // calls below rely on it.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(getSearchHintResId()));
        searchView.setIconifiedByDefault(true);

        // Typing and submitting both write searchQuery and call refreshData through this listener.
        searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView));

        addMenuItem = menu.findItem(R.id.add);
        searchMenuItem.setOnActionExpandListener(new ListSearchListener(this));
        // From here on, onResume may update the menu items.
        menuCreated = true;

        updateOptionsMenu();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes the activity instead of starting a parent. Every item, handled or
        // not, still goes to the superclass.
        switch (item.getItemId()) {
            // i.e. the up button
            case android.R.id.home:
                finish();
                break;
            case R.id.refresh:
                onRefreshSelected();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stops bus events before pausing; onResume registers again.
        stopUpdates();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopUpdates in onPause: row clicks and sync state arrive on the bus.
        registerBus();
        // Re-counts rows on every resume, so data changed while paused selects the right fragment.
        updateViewState();

        // On the first resume the menu may not exist yet; onCreateOptionsMenu runs the same
        // updates once it does.
        if (menuCreated) {
            updateRefreshItem();
            updateSearchItem();
            updateOptionsMenu();
        }
    }

    /**
     * Subclasses adjust their menu items here, once the menu exists.
     */
    protected void updateOptionsMenu() {
    }

    protected void stopUpdates() {
        unregisterBus();
    }

    protected void logMessage(String message) {
        FreshLog.logMessage(message);
    }

    /**
     * Three outcomes. Logged in and online starts a full sync, logged out shows the not-logged-in
     * dialog, and logged in but offline shows the no-network dialog. The login check comes first,
     * so a user who is both offline and logged out sees the login message.
     */
    protected void onRefreshSelected() {
        if (getSession().isLoggedIn() && NetworkUtils.isNetworkAvailable(this)) {
            startSync();
        } else if (!getSession().isLoggedIn()) {
            logMessage(getString(R.string.sync_not_logged_in_message));
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(getString(R.string.sync_not_logged_in_title));
            dialog.setMessage(getString(R.string.sync_not_logged_in_message));
            dialog.setPositiveButton(getString(R.string.sync_error_ok), new BaseDismissListener(this));
            dialog.show();
        } else {
            logMessage(getString(R.string.sync_not_online_message));
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(getString(R.string.login_validation_failed_network_title));
            dialog.setMessage(getString(R.string.sync_not_online_message));
            dialog.setPositiveButton(getString(R.string.sync_error_ok), new BaseDismissListener(this));
            dialog.show();
        }
    }

    /**
     * Starts from DbUtils' clause for the given selection, the tab index and the search query,
     * then ANDs on each filter that is set. Example: with only startDate set and status index 0,
     * the result is that clause plus " and date > '<startDate in epoch seconds>'". Both date
     * bounds are exclusive.
     */
    protected String buildWhereClause(final String existingSelection, final String[] existingSelectionArgs, final int filterArrayResId) {
        final String clause = DbUtils.buildWhereClause(existingSelection, getTabIndex(), searchQuery, existingSelectionArgs);
        final StringBuilder sb = new StringBuilder(clause);

        if (startDate != null) {
            sb.append(" and ");
            sb.append("date > '" + DateUtils.toEpochSeconds(startDate) + "'");
        }

        if (endDate != null) {
            sb.append(" and ");
            sb.append("date < '" + DateUtils.toEpochSeconds(endDate) + "'");
        }

        // Index 0 of the status array adds nothing. The entry "outstanding" becomes a NOT IN list
        // of four statuses; any other entry is matched literally against the status column.
        if (statusFilterIndex != null && statusFilterIndex != 0) {
            sb.append(" and ");
            if (getResources().getStringArray(filterArrayResId)[statusFilterIndex].equals("outstanding")) {
                sb.append("status NOT IN('disputed','paid','auto-paid','draft')");
            } else {
                sb.append("status = '" + getResources().getStringArray(filterArrayResId)[statusFilterIndex] + "'");
            }
        }

        return sb.toString();
    }

    protected abstract Uri getContentUri();

    protected String[] getSelectionArgs() {
        return null;
    }

    protected String getFilterSelection() {
        return null;
    }

    protected int getDefaultFolderTab() {
        return 0;
    }

    /**
     * Counts rows through the provider with a count(*) projection; returns 0 when the cursor has
     * no first row.
     */
    protected int countRecords(String selection, String[] selectionArgs) {
        ContentResolver resolver = getContentResolver();
        Uri contentUri = getContentUri();
        Cursor cursor = resolver.query(contentUri, new String[]{"count(*)"}, selection, selectionArgs, null);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Looks only at the date and status filters; the search query is added in hasActiveFilter.
     */
    protected boolean isFilterEmpty() {
        return startDate == null && endDate == null && (statusFilterIndex == null || statusFilterIndex == 0);
    }

    protected boolean hasActiveFilter() {
        // Example: an empty query with only an end date set still returns true.
        return !TextUtils.isEmpty(searchQuery) || !isFilterEmpty();
    }

    /**
     * Counts with the subclass's filter selection, not the search query or tab. A search that
     * matches nothing therefore keeps the list fragment. With zero rows the interstitial replaces
     * the list and the tab bar is hidden. Otherwise the bar shows only when getDefaultFolderTab
     * returns a non-zero value.
     */
    protected void updateViewState() {
        final int recordCount = countRecords(getFilterSelection(), getSelectionArgs());
        if (recordCount == 0) {
            showInterstitialFragment();

            if (hasFolderTabs) {
                folderTabBar.setVisibility(View.GONE);
            }

        } else {
            showListFragment();

            if (hasFolderTabs) {
                if (getDefaultFolderTab() == 0) {
                    folderTabBar.setVisibility(View.GONE);
                } else {
                    folderTabBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected void updateRefreshItem() {
        if (refreshMenuItem != null) {
            // Visible only when the session can sync and a network is available; recomputed on
            // menu creation and on each resume.
            refreshMenuItem.setVisible(getSession().canSync() && NetworkUtils.isNetworkAvailable(this));
        }
    }

    protected void updateSearchItem() {
        if (searchMenuItem != null) {
            // Search is hidden when there are no records, using the same count as updateViewState.
            searchMenuItem.setVisible(countRecords(getFilterSelection(), getSelectionArgs()) != 0);
        }
    }

    @Override
    public void onTabSelected(final int index) {
        onTabSelected2(index);
    }

    /**
     * Selecting the tab already shown is ignored. Otherwise the bar is updated and refreshData
     * reloads with the new tabIndex. The list then scrolls back to its first row, which needs a
     * list fragment to be showing.
     */
    protected void onTabSelected2(final int index) {
        if (tabIndex == index) {
            // do nothing
        } else {
            tabIndex = index;

            final FolderTabBarView tabBar = folderTabBar;
            tabBar.selectTab(tabIndex);

            refreshData();
            listFragment.getListView().setSelection(0);
        }
    }

    /**
     * Passes the query straight to the list fragment, so a list fragment has to be showing when
     * this is called.
     */
    protected void reloadList(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        listFragment.setQuery(
                uri,
                projection,
                selection,
                selectionArgs,
                sort);
    }

    /**
     * Returns early if the animation is already running or if the menu does not exist yet.
     * Otherwise it swaps the refresh item's view for the inflated icon layout and starts the
     * loading animation, with a ListCollapseAnimationListener attached.
     */
    protected void startRefreshAnimation() {
        if (refreshing) {
            return;
        }

        if (refreshMenuItem == null) {
            return;
        }

        final Animation an = AnimationUtils.loadAnimation(this, R.anim.loading);
        an.setAnimationListener(new ListCollapseAnimationListener(this));

        refreshMenuItem.expandActionView();
        refreshMenuItem.setActionView((View) refreshIconView.getParent());
        refreshIconView.startAnimation(an);
        refreshing = true;
    }

    protected void startSync() {
        SyncRequester.requestFullSync();
    }

    /**
     * Clears the refreshing flag, but only when it was set and the menu item exists.
     */
    protected void stopRefreshAnimation() {
        if (!refreshing) {
            return;
        }

        if (refreshMenuItem == null) {
            return;
        }

        refreshing = false;
}

    /**
     * Shows a prompt when no date or status filter is set. Otherwise it joins the set filters with
     * commas; for example, both dates give "<dated-after text>, <dated-before text>" from the two
     * format strings. The search query never appears here.
     */
    protected void updateFilterSummary(final int filterArrayResId) {
        // update the filter summary text
        if (isFilterEmpty()) {
            filterSummaryText.setText(R.string.refine_your_search);
        } else {
            final StringBuilder sb = new StringBuilder();
            String divider = "";

            final List<String> filters = new ArrayList<String>();
            if (startDate != null) {
                filters.add(String.format(getString(R.string.dated_after_var), DateUtils.formatIsoDate(startDate)));
            }

            if (endDate != null) {
                final String dateStr = DateUtils.formatIsoDate(endDate);
                filters.add(String.format(getString(R.string.dated_before_var), dateStr));
            }

            if (statusFilterIndex != null && statusFilterIndex != 0) {
                filters.add(getResources().getStringArray(filterArrayResId)[statusFilterIndex]);
            }

            for (final String filter : filters) {
                sb.append(divider);
                sb.append(filter);
                divider = ", ";
            }
            filterSummaryText.setText(sb.toString().trim());
        }
    }

    /**
     * Callable from any thread; the change is posted to the UI thread through a
     * ListVisibilityRunnable.
     */
    protected void setRefreshing(final boolean refreshing) {
        runOnUiThread(new ListVisibilityRunnable(this, refreshing));
    }
}
