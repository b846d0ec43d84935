package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.evvivel.android.provider.EvvivelContract;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an entry in the TimeEntryLine content provider, linking a time entry
 * to a line.
 */
public class TimeEntryLink implements Persistable {

    private Integer timeEntryId;
    private Integer lineId;

    /**
     * Sets the time entry id for this time entry link object.
     */
    public void setTimeEntryId(Integer timeEntryId) {
        this.timeEntryId = timeEntryId;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        // Both keys are always written, even when null.
        cv.put("time_entry_id", timeEntryId);
        cv.put("line_id", lineId);

        return cv;
    }

    /**
     * Returns a list of time entry IDs for a given line.
     *
     * @return The list of time entry IDs associated with the line ID passed to the method.
     */
    public static List<Integer> listTimeEntryIds(ContentResolver contentResolver, int invoiceLineId) {
        // Each linking row for this line yields one time_entry_id. Duplicates are kept, and the
        // order is whatever the provider returns.
        Cursor cursor = contentResolver.query(
                EvvivelContract.TimeEntryLine.CONTENT_URI,
                null,
                "line_id =?",
                new String[]{Integer.toString(invoiceLineId)},
                null);

        List<Integer> timeEntryIds = new ArrayList<Integer>();
        // A null cursor gives an empty list rather than an error.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    timeEntryIds.add(cursor.getInt(cursor.getColumnIndex("time_entry_id")));
                }
            } finally {
                cursor.close();
            }
        }

        return timeEntryIds;
    }
}
