/*
 * Picks a section label for each time entry row, which lets the list group its rows. It compares
 * the start of the entry's day with a fixed "now" and returns one of the label strings given at
 * construction.
 */
package com.evvivel.android.activity;

import android.database.Cursor;

import java.util.concurrent.TimeUnit;

import com.evvivel.android.util.DbUtils;

import app.adapters.GroupedCursorAdapter;

class TimeEntryListDateLabelResolver implements GroupedCursorAdapter.SectionKeyProvider {

    final TimeEntryListActivity activity;
    /**
     * The reference instant is fixed at construction, so every row is measured against the same
     * value, in the units toDayStart returns.
     */
    final long                  now;
    final String                today;
    final String                hour;
    final String                yesterday;
    final long                  twoHours;
    final String                lastHours;
    final long                  twoDays;
    final String                lastDays;
    final String                older;

    TimeEntryListDateLabelResolver(TimeEntryListActivity activity, long now, String today, String hour, String yesterday,
        long twoHours, String lastHours, long twoDays, String lastDays, String older) {
        this.activity = activity;
        this.now = now;
        this.today = today;
        this.hour = hour;
        this.yesterday = yesterday;
        this.twoHours = twoHours;
        this.lastHours = lastHours;
        this.twoDays = twoDays;
        this.lastDays = lastDays;
        this.older = older;
    }

    @Override
    public String getSectionKey(Cursor entryCursor) {
        // The entry date is first cut to the start of its day, then subtracted from now.
        long entryDate = activity.toDayStart(DbUtils.getDate(entryCursor, "date"));
        long timeBefore = now - entryDate;

        // The checks run in order and the first match wins: a negative gap gives today, exactly
        // zero gives hour, and exactly 86400 (one day in seconds) gives yesterday. After that come
        // the twoHours and twoDays limits, and anything else is older. For example, now 172800 and
        // a day start of 86400 give a gap of 86400, so the label is yesterday.
        if(timeBefore < 0) {
            return today;
        }
        if(timeBefore == 0) {
            return hour;
        }
        if(timeBefore == TimeUnit.DAYS.toSeconds(1)) {
            return yesterday;
        }
        if(timeBefore < twoHours) {
            return lastHours;
        }
        if(timeBefore < twoDays) {
            return lastDays;
        }
        return older;
    }
}
