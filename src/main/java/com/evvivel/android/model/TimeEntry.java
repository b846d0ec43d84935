/*
 * Models a time entry row in the time entry content provider and tracks whether it has been
 * edited. A snapshot copy is taken when an entry is created with a staff id, built by fromCursor,
 * or marked clean through setDirty(false), and isChanged compares the live fields with that
 * snapshot using equals. readCursor and toContentValues map between columns and fields, and save
 * inserts or updates through the content resolver, flagging state_create or state_update. findById
 * runs a single-row query and hands the row to fromCursor.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.FreshLog;

import java.math.BigDecimal;
import java.util.Date;

public class TimeEntry implements Persistable {
    private static final String TAG = FreshLog.tagFor(TimeEntry.class);

    private Integer timeEntryId;
    private Integer id;
    private Integer staffId;
    private Integer projectId;
    private Integer taskId;

    private BigDecimal hours = BigDecimal.ZERO;
    private Date date;
    private String notes;
    private boolean billed;

    /**
     * Copy of the fields at the last clean point; null means dirty, because equals(null) is false
     * and isChanged then reports true. An entry made by the copy constructor keeps this null.
     */
    private TimeEntry snapshot;

    /*
     * Private constructor used when reading a time entry from a cursor
     */
    private TimeEntry() {

    }

    /**
     * Creates a new TimeEntry from a staffId.
     *
     * @param staffId The ID of the staff member to associate with this time entry.
     */
    public TimeEntry(int staffId) {
        this.date = new Date();
        this.staffId = staffId;

        // The new entry starts clean: the snapshot holds the current time and the staff id, so
        // isChanged stays false until a field changes.
        snapshot = new TimeEntry(this);
    }

    /**
     * Copy constructor
     */
    public TimeEntry(TimeEntry entry) {
        // Copies field by field but leaves snapshot out; the Date is shared by reference, so
        // changing it in place would change both objects.
        this.timeEntryId = entry.timeEntryId;
        this.id = entry.id;
        this.staffId = entry.staffId;
        this.projectId = entry.projectId;
        this.taskId = entry.taskId;
        this.hours = entry.hours;
        this.date = entry.date;
        this.notes = entry.notes;
        this.billed = entry.billed;
    }

    public Integer getProjectId() {
        return this.projectId;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public Integer getTaskId() {
        return this.taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public BigDecimal getHours() {
        return this.hours;
    }

    public void setHours(BigDecimal hours) {
        // This setter never stores null: a null argument becomes zero.
        this.hours = hours == null ? BigDecimal.ZERO : hours;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getTimeEntryId() {
        return this.timeEntryId;
    }

    public Integer getId() {
        return this.id;
    }

    /**
     * Clean, the entry's present values count as unchanged from now on.
     */
    public void setDirty(boolean dirty) {
        // Passing true drops the snapshot, so isChanged returns true until setDirty(false)
        // captures a fresh copy.
        snapshot = dirty ? null : new TimeEntry(this);
    }

    public boolean isChanged() {
        // The check uses equals, so null versus empty notes, or hours of 1.5 versus 1.50, do not
        // count as a change.
        return !this.equals(snapshot);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        // time_entry_id is written only when known, so an unset value leaves the column out rather
        // than writing null.
        if (timeEntryId != null) {
            cv.put("time_entry_id", timeEntryId);
        }
        cv.put("staff_id", staffId);
        cv.put("project_id", projectId);
        cv.put("task_id", taskId);
        if (hours != null) {
            cv.put("hours", hours.toPlainString());
        }
        if (date != null) {
            // The date is converted by DateUtils.toEpochSeconds; a null date leaves the column
            // out.
            cv.put("date", DateUtils.toEpochSeconds(date));
        }
        cv.put("notes", notes);
        cv.put("billed", billed ? 1 : 0);

        return cv;
    }

    public int save(ContentResolver contentResolver) {
        ContentValues contentValues = toContentValues();

        // An unsaved entry is inserted and takes its id from the last segment of the returned URI;
        // a 0 or -1 there returns -1 and leaves id null.
        if (this.id == null) {
            contentValues.put("state_create", 1);
            Uri uri = contentResolver.insert(EvvivelContract.TimeEntry.CONTENT_URI, contentValues);
            int id = Integer.parseInt(uri.getLastPathSegment());
            if (id == 0 || id == -1) {
                return -1;
            }
            this.id = id;
        } else {
            // An update must touch exactly one row by _id; otherwise an error is logged, -1 is
            // returned and id is unchanged.
            contentValues.put("state_update", 1);
            int count = contentResolver.update(EvvivelContract.TimeEntry.CONTENT_URI, contentValues, "_id = ?", new String[]{Integer.toString(this.id)});

            if (count != 1) {
                FreshLog.logError(TAG, "There was an issue updating the time entry");
                return -1;
            }
        }

        // The snapshot is not refreshed here, so isChanged keeps its earlier answer after a save
        // until setDirty(false) is called.
        return this.id;
    }

    public void readCursor(Cursor cursor) {
        timeEntryId = DbUtils.getNullableInt(cursor, "time_entry_id");
        // Every id column is read as nullable, unlike Tax, which reads _id as a primitive int.
        id = DbUtils.getNullableInt(cursor, "_id");
        staffId = DbUtils.getNullableInt(cursor, "staff_id");
        projectId = DbUtils.getNullableInt(cursor, "project_id");
        taskId = DbUtils.getNullableInt(cursor, "task_id");
        hours = DbUtils.getDecimal(cursor, "hours");
        date = DbUtils.getDate(cursor, "date");
        notes = DbUtils.getString(cursor, "notes");
        billed = DbUtils.getBoolean(cursor, "billed", false);
    }

    /**
     * Reads the current cursor row twice, once for the entry and once for its snapshot, so a
     * freshly loaded entry reports no change; the caller must position the cursor first, as
     * findById does with moveToFirst.
     */
    public static TimeEntry fromCursor(Cursor cursor) {
        TimeEntry timeEntry = new TimeEntry();
        timeEntry.readCursor(cursor);

        timeEntry.snapshot = new TimeEntry();
        timeEntry.snapshot.readCursor(cursor);

        return timeEntry;
    }

    public static TimeEntry findById(ContentResolver contentResolver, Integer id) {
        // Integer.toString unboxes id, so a null id throws before any query runs.
        Cursor cursor = contentResolver.query(
                EvvivelContract.TimeEntry.CONTENT_URI,
                null,
                "_id = ?",
                new String[]{Integer.toString(id)},
                null);

        try {
            // Only the first matching row is used, and no match returns null; finally closes the
            // cursor in both cases.
            if (cursor.moveToFirst()) {
                return TimeEntry.fromCursor(cursor);
            }

            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean isBilled() {
        return billed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || TimeEntry.class != o.getClass()) {
            return false;
        }

        TimeEntry timeEntry = (TimeEntry) o;

        if (billed != timeEntry.billed) {
            return false;
        }

        if (date != null ? !date.equals(timeEntry.date) : timeEntry.date != null) {
            return false;
        }

        // We can't use 'hours != null ? !hours.equals(timeEntry.hours) : timeEntry.hours != null'
        // since BigDecimal.equals(...) compares BigDecimal values with scales as being different.
        // Ex: new BigDecimal("1.1").equals(new BigDecimal("1.10")); returns false.
        if (!(hours != null ? hours.compareTo(timeEntry.hours) == 0 : timeEntry.hours == null)) {
            return false;
        }

        if (id != null ? !id.equals(timeEntry.id) : timeEntry.id != null) {
            return false;
        }

        // Null and empty notes count as equal through TextUtils.isEmpty.
        if (!(TextUtils.isEmpty(notes) ? TextUtils.isEmpty(timeEntry.notes)
                : notes.equals(timeEntry.notes))) {
            return false;
        }

        if (projectId != null ? !projectId.equals(timeEntry.projectId)
                : timeEntry.projectId != null) {
            return false;
        }

        if (staffId != null ? !staffId.equals(timeEntry.staffId) : timeEntry.staffId != null) {
            return false;
        }

        if (taskId != null ? !taskId.equals(timeEntry.taskId) : timeEntry.taskId != null) {
            return false;
        }

        if (timeEntryId != null ? !timeEntryId.equals(timeEntry.timeEntryId)
                : timeEntry.timeEntryId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = timeEntryId != null ? timeEntryId.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (staffId != null ? staffId.hashCode() : 0);
        result = 31 * result + (projectId != null ? projectId.hashCode() : 0);
        result = 31 * result + (taskId != null ? taskId.hashCode() : 0);
        // Zero hours of any scale hash to 0, and other values are hashed after stripTrailingZeros,
        // so 1.5 and 1.50, which are equal under compareTo, hash alike.
        result = 31 * result + (hours != null && hours.signum() != 0 ? hours.stripTrailingZeros().hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (notes != null ? notes.hashCode() : 0);
        result = 31 * result + (billed ? 1 : 0);
        return result;
    }
}
