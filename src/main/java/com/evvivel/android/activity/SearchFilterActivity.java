/*
 * Edits the invoice or estimate list filters: a dated-after date, a dated-before date and a
 * status. onCreate reads the search type, builds the status spinner for it and then fills the
 * fields from the filters passed in the intent. Date rows open pickers through listener classes.
 * Done normalizes the dates and returns all three filters with RESULT_OK under the same extra keys
 * that were read, while home finishes without setting a result.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapters.NothingSelectedSpinnerAdapter;

import com.evvivel.android.R;
import com.evvivel.android.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class SearchFilterActivity extends BaseActivity {
    /**
     * A null date or a null status means no filter of that kind, and applyAndFinish returns them
     * as they are.
     */
    TextView datedAfterView;
    TextView datedBeforeView;
    Date datedAfter;
    Date datedBefore;
    Integer status;
    /**
     * 1 for invoices and 2 for estimates, read from the search_type extra with -1 when it is
     * absent. It picks both the title and the status spinner.
     */
    private int searchType;
    private Spinner statusSpinner;

    private void configureActionBar() {
        ActionBar actionBar = getActionBar();
        // Any other search type leaves the title unset.
        switch (searchType) {
            case 1:
                actionBar.setTitle(R.string.invoice_filters);
                break;
            case 2:
                actionBar.setTitle(R.string.estimate_filters);
                break;
        }
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void applyIntentFilters() {
        // The intent must carry extras, or getExtras() returns null and these reads fail.
        Date iDatedAfter = (Date) getIntent().getExtras().getSerializable("filter_dated_after");
        Date iDatedBefore = (Date) getIntent().getExtras().getSerializable("filter_dated_before");
        Integer iStatus = getIntent().getExtras().getInt("filter_status");

        // A null date leaves its field blank. A given date is shown in ISO form and kept for the
        // result.
        if (iDatedAfter != null) {
            datedAfter = iDatedAfter;
            datedAfterView.setText(DateUtils.formatIsoDate(datedAfter));
        }
        if (iDatedBefore != null) {
            datedBefore = iDatedBefore;
            datedBeforeView.setText(DateUtils.formatIsoDate(datedBefore));
        }
        if (iStatus != null) {
            // Plus 1 for the empty-status item at the top of the spinner.
            status = iStatus + 1;
            // For example, a passed status of 2 selects spinner position 3, and status now holds
            // that shifted value.
            statusSpinner.setSelection(status);
        }
    }

    private void setupStatusSpinner() {
        int statusDisplayArray = 0;
        // searchType must be 1 or 2, or statusSpinner stays null and setVisibility below throws.
        switch (searchType) {
            case 1:
                statusDisplayArray = R.array.invoice_status_display;
                statusSpinner = (Spinner) findViewById(R.id.invoice_status_spinner);
                break;
            case 2: {
                statusDisplayArray = R.array.estimate_status_display;
                statusSpinner = (Spinner) findViewById(R.id.estimate_status_spinner);
                break;
            }
        }

        // Only the spinner for this type is made visible.
        statusSpinner.setVisibility(View.VISIBLE);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(),
                statusDisplayArray, R.layout.simple_spinner_item_blue_large);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        // The wrapper shows the empty_status_filter text as the no-status choice. status is reset
        // to null before the listener is attached, so applyIntentFilters must run after this
        // method.
        NothingSelectedSpinnerAdapter wrapper =
                new NothingSelectedSpinnerAdapter(adapter, R.string.empty_status_filter, statusSpinner);
        statusSpinner.setAdapter(wrapper);
        status = null;
        statusSpinner.setOnItemSelectedListener(new SearchFilterSpinnerListener(this));
    }

    private void applyAndFinish() {
        // Dates are moved to day boundaries before they go into the result.
        normalizeDates();

        Intent result = new Intent();
        result.putExtra("filter_dated_after", datedAfter);
        result.putExtra("filter_dated_before", datedBefore);
        result.putExtra("filter_status", status);

        setResult(RESULT_OK, result);
        SearchFilterActivity.this.finish();
    }

    private void normalizeDates() {
        // One Calendar is reused, since setTime replaces its time each time. A dated-after date at
        // 09:30 becomes 23:59:59 the same day, and a dated-before date at 09:30 becomes 00:00:00
        // the same day.
        Calendar calendar = Calendar.getInstance();

        if (datedAfter != null) {
            calendar.setTime(datedAfter);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
            datedAfter = new Date(calendar.getTimeInMillis());
        }

        if (datedBefore != null) {
            calendar.setTime(datedBefore);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            datedBefore = new Date(calendar.getTimeInMillis());
        }
    }

    public void onClearFiltersClicked(View v) {
        onViewClicked(v);
        // Clears both date labels and values, moves the spinner to position 1 and resets status to
        // null.
        datedAfterView.setText("");
        datedBeforeView.setText("");
        statusSpinner.setSelection(1);
        datedAfter = null;
        datedBefore = null;
        status = null;
    }

    public void onClickDatePickerRow(View v) {
        // Any row other than dated-after opens the dated-before picker. Each picker starts from
        // the current value, which may be null.
        if (v.getId() == R.id.filters_dated_after) {
            DateUtils.showDatePicker(SearchFilterActivity.this, datedAfter, new SearchFilterStartDateListener(this));
        } else {
            DateUtils.showDatePicker(SearchFilterActivity.this, datedBefore, new SearchFilterEndDateListener(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_filters_activity);

        View datedAfterRow = findViewById(R.id.filters_dated_after);
        View datedBeforeRow = findViewById(R.id.filters_dated_before);
        searchType = SearchFilterActivity.this.getIntent().getIntExtra("search_type", -1);

        ((TextView) datedAfterRow.findViewById(R.id.date_picker_label)).setText(R.string.dated_after);
        ((TextView) datedBeforeRow.findViewById(R.id.date_picker_label)).setText(R.string.dated_before);

        datedAfterView = (TextView) datedAfterRow.findViewById(R.id.date);
        datedBeforeView = (TextView) datedBeforeRow.findViewById(R.id.date);
        // The spinner must exist before applyIntentFilters selects a status, and the date views
        // must be found before it writes dates. configureActionBar needs the searchType read
        // above.
        setupStatusSpinner();
        applyIntentFilters();
        configureActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.done_menu, menu);
        MenuItem item = menu.findItem(R.id.done);
        View view = item.getActionView();
        // The Done item is shown as an action view, and its click is handled by
        // SearchFilterMenuClickListener. The menu must give the item an action view, or
        // getActionView() returns null.
        view.setOnClickListener(new SearchFilterMenuClickListener(this, item));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        switch (item.getItemId()) {
            case R.id.done:
                applyAndFinish();
                break;
            case android.R.id.home:
                // Home finishes without calling setResult, so the caller receives RESULT_CANCELED.
                SearchFilterActivity.this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
