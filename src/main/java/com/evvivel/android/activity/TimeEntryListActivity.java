/*
 * Wires a SectionEntityListFragment with a date-section resolver, a row binder and a scroll
 * listener, then points it at the provider through reloadEntries. Each onResume re-runs the query,
 * so a changed team filter takes effect, and downloads page 1. downloadPage sets currentPage and
 * isDownloading, shows the loading row and spinner, and runs ListTimeEntriesTask with a
 * TimeEntryListLoadCallback. totalPages and lastErrorMessage are not set anywhere in this class,
 * and isDownloading is never cleared here. The active flag is true only while resumed and is
 * exposed through isActive.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.Task;
import com.evvivel.android.model.TimeEntry;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.IntegerListUtils;
import com.evvivel.android.view.SectionEntityListFragment;
import com.evvivel.client.request.TimeEntryListRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.state.ItemSelectedEvent;
import app.task.ListTimeEntriesTask;

/**
 * The time entries, newest first under date sections. The server's entries are fetched a page at
 * a time into the provider: the first page on each visit, the next one when the list is scrolled
 * to its end. A tapped entry opens in its detail screen; the add item starts the timer screen.
 */
public class TimeEntryListActivity extends BaseActivity {

    private static final String TAG = FreshLog.tagFor(TimeEntryListActivity.class);
    /**
     * Paired by position with VIEW_IDS: hours to time_text, project_id to title_text, notes to
     * description_text; the binder overrides the first two.
     */
    private static final String[] PROJECTION = { "hours", "project_id", "notes" };
    private static final int[] VIEW_IDS = { R.id.time_text, R.id.title_text, R.id.description_text };

    private SectionEntityListFragment listFragment;
    /**
     * True only between onResume and onPause.
     */
    private boolean active;
    /**
     * The page most recently requested, set before the request is sent.
     */
    int currentPage;
    int totalPages;
    boolean isDownloading;
    String lastErrorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_entry_list_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.time_entries);

        // Section boundaries count from local midnight today, in epoch seconds; the 7- and 30-day
        // limits are passed as 604800 and 2592000 seconds.
        long now = toDayStart(new Date());
        listFragment = new SectionEntityListFragment();
        listFragment.setSectionClickListener(new TimeEntryListDateLabelResolver(this, now,
                getString(R.string.later), getString(R.string.today), getString(R.string.yesterday),
                TimeUnit.DAYS.toSeconds(7), getString(R.string.last_seven_days),
                TimeUnit.DAYS.toSeconds(30), getString(R.string.last_thirty_days), getString(R.string.older)));
        listFragment.setToViewIds(VIEW_IDS);
        listFragment.setItemLayout(R.layout.time_entry_row);
        listFragment.setViewBinder(new TimeEntryRowBinder());
        listFragment.setScrollListener(new TimeEntryListScrollListener(this));
        // The query is set before the fragment is attached by the transaction below.
        reloadEntries();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, listFragment);
        transaction.commit();
    }

    /**
     * Fills a row: the hours as a duration, the project and task names, the notes.
     */
    private class TimeEntryRowBinder implements SimpleCursorAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            // The title needs more than the bound column: the whole row is read, and the project
            // and task are queried once each per bound row; a missing one shows as unavailable.
            if (view.getId() == R.id.title_text) {
                TimeEntry entry = TimeEntry.fromCursor(cursor);
                Project project = Project.findById(getContentResolver(), entry.getProjectId());
                Task task = Task.queryById(getContentResolver(), entry.getTaskId());
                ((TextView) view).setText(getString(R.string.project_and_task_format_string,
                        project == null ? getString(R.string.unavailable) : project.getName(),
                        task == null ? getString(R.string.unavailable) : task.getName()));
                return true;
            }
            if (view.getId() == R.id.time_text) {
                ((TextView) view).setText(DateUtils.formatDuration(DbUtils.getDecimal(cursor, "hours")));
                return true;
            }
            // false leaves the default binding in place, which is how the notes text is filled.
            return false;
        }
    }

    /**
     * The start of the date's day, in epoch seconds.
     */
    final long toDayStart(Date date) {
        // Uses the default time zone; zeroing the fields takes 15:42:10.250 to 00:00:00.000 of the
        // same day.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return DateUtils.toEpochSeconds(day.getTime());
    }

    final void downloadPage(int page) {
        // The flags are set before the task starts, so the loading row shows at once.
        isDownloading = true;
        currentPage = page;
        updateLoadingState();
        showDownloading(true);
        TimeEntryListRequest request = new TimeEntryListRequest();
        request.setPage(page);
        // A new task is created per page, since an AsyncTask-style task runs only once; its result
        // goes to the callback.
        new ListTimeEntriesTask(this, new TimeEntryListLoadCallback(this)).execute(request);
    }

    /**
     * The entries of the team members picked in the team filter (TeamMemberActivity), or all.
     */
    final void reloadEntries() {
        String selection = "state_delete IS NOT ?";
        List<String> args = new ArrayList<String>(Collections.singletonList("1"));
        // The preference is a comma-separated list of staff ids; "4,9" gives args {"1","4","9"}
        // and "staff_id IN (?,?)", one placeholder fewer than args because "1" belongs to
        // state_delete.
        String staffIds = PreferenceManager.getDefaultSharedPreferences(this).getString("timeTrackingFilterStaff", "");
        if (!TextUtils.isEmpty(staffIds)) {
            args.addAll(Arrays.asList(staffIds.split(",")));
            selection += " AND staff_id IN (" + TextUtils.join(",", Collections.nCopies(args.size() - 1, "?")) + ")";
        }
        listFragment.setQuery(EvvivelContract.TimeEntry.CONTENT_URI, PROJECTION, selection,
                args.toArray(new String[args.size()]), "date DESC, _id DESC");
    }

    /**
     * A page on its way shows the loading row at the end of the list.
     */
    final void updateLoadingState() {
        findViewById(R.id.loading).setVisibility(isDownloading ? View.VISIBLE : View.GONE);
    }

    final void showDownloading(boolean downloading) {
        setProgressBarIndeterminateVisibility(downloading);
    }

    final void reportError(String message) {
        // The failure is only logged; nothing is shown on screen.
        FreshLog.logError(TAG, "Time entries not loaded: " + message);
    }

    final boolean isActive() {
        return active;
    }

    @Subscribe
    public void entrySelected(ItemSelectedEvent entryId) {
        startActivity(new Intent(this, TimeEntryDetailActivity.class).putExtra("id", entryId.getItemId()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.time_entry_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        if (item.getItemId() == R.id.add) {
            startActivity(new Intent(this, TimeEntryEditActivity.class));
        } else if (item.getItemId() == R.id.team_filter) {
            // The same stored filter is sent as an integer list so the team screen starts with
            // those members selected.
            String staffIds = PreferenceManager.getDefaultSharedPreferences(this).getString("timeTrackingFilterStaff", "");
            startActivity(new Intent(this, TeamMemberActivity.class).putExtra("time_tracking_filter", true)
                    .putIntegerArrayListExtra("selected_staff_member_ids", IntegerListUtils.parseIntegerList(staffIds)));
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        registerBus();
        // Reloading before the download applies any filter change made on the team screen.
        reloadEntries();
        downloadPage(1);
    }

    @Override
    protected void onPause() {
        // Cleared before leaving the bus, so isActive is false once pause has begun.
        active = false;
        unregisterBus();
        super.onPause();
    }
}
