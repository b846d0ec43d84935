/*
 * Maps rows of the task table, reached through a content provider, to Task objects and back.
 * fromCursor and fromCursorArray build tasks from a cursor through populate, and queryById and
 * queryByTaskId wrap a query around fromCursor. save turns the fields into values with
 * toContentValues, then inserts or updates depending on whether rowId is set. equals and hashCode
 * compare rate by numeric value, so tasks that differ only in the scale of their rate match.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;

import java.math.BigDecimal;

public class Task implements Persistable {
    
    private final Uri contentUri = EvvivelContract.Task.CONTENT_URI;
    
    /**
     * fromCursor fills this with a second copy read from the same row; fromCursorArray leaves it
     * null.
     */
    private Task secondary;

    private Integer rowId;
    /**
     * Nullable, read with DbUtils.getNullableInt, and separate from rowId, which holds the _id
     * column.
     */
    private Integer taskId;
    private String name;
    private String description;
    /**
     * Null when the column is NULL, and toContentValues then leaves the billable key out.
     */
    private Boolean billable;
    private BigDecimal rate;

    /**
     * Reads the cursor's current row without moving the cursor. Returns null only for an empty
     * cursor; a null cursor throws IllegalArgumentException.
     */
    public static Task fromCursor(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("cursor argument is null");
        }

        Task task = null;

        if (cursor.getCount() != 0) {
            task = new Task();
            task.populate(cursor);

            task.secondary = new Task();
            task.secondary.populate(cursor);
        }

        return task;
    }

    /**
     * Advances with moveToNext from the cursor's current position. A fresh cursor, before its
     * first row, fills every slot: for example, 3 rows give three tasks. A cursor already on a row
     * leaves the trailing slots null.
     */
    public static Task[] fromCursorArray(Cursor cursor) {
        int idx = 0;
        Task[] out = new Task[cursor.getCount()];
        while (cursor.moveToNext()) {
            Task t = new Task();
            t.populate(cursor);
            out[idx++] = t;
        }
        
        return out;
    }

    /**
     * Copies the current row. description and billable keep their previous values when their
     * column is NULL, while rowId, taskId, name and rate are assigned on every call.
     */
    public void populate(Cursor c) {
        rowId = c.getInt(c.getColumnIndex("_id"));

        taskId = DbUtils.getNullableInt(c, "task_id");

        name = c.getString(c.getColumnIndex("name"));

        final int descriptionCol = c.getColumnIndex("description");
        final int billableCol = c.getColumnIndex("billable");
        final int rateCol = c.getColumnIndex("rate");

        if (!c.isNull(descriptionCol)) {
            description = c.getString(descriptionCol);
        }

        if (!c.isNull(billableCol)) {
            final int billableInt = c.getInt(billableCol);
            // Only 1 means billable; 0 or any other integer reads as false.
            billable = billableInt == 1;
        }
        
        rate = DbUtils.getDecimal(c, "rate");
    }
    
    public Integer getRowId() {
        return rowId;
    }

    /**
     * Inserts when rowId is null, using the numeric last segment of the returned URI as the new
     * id. Otherwise it updates the row whose _id equals rowId. Returns the id, or -1 when the
     * insert gives an id that is not positive or the update changes a number of rows other than
     * one.
     */
    public int save(ContentResolver cr) {
        final ContentValues cv = this.toContentValues();

        if (rowId == null) {
            cv.put("state_create", 1);

            int newRowId = Integer.parseInt(cr.insert(contentUri, cv)
                .getLastPathSegment());
            if (newRowId > 0) {
                rowId = newRowId;
                return rowId;
            }
        } else {
            cv.put("state_update", 1);

            int updateCount = cr.update(contentUri, cv, "_id = ?",
                new String[] { Integer.toString(rowId) });
            if (updateCount == 1) {
                return rowId;
            }
        }

        return -1;
    }

    /**
     * task_id and _id are not written, and billable is written as 1 or 0 only when it is set. rate
     * is written as a plain decimal string, so a rate of 1E+2 is stored as "100".
     */
    @Override
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        
        cv.put("name", this.name);
        cv.put("description", this.description);
        
        if (this.billable != null) {
            cv.put("billable", this.billable ? 1 : 0);
        }
        
        cv.put("rate", this.rate.toPlainString());
        
        return cv;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public Boolean getBillable(){
        return this.billable;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        if (o == null || Task.class != o.getClass()) {
            return false;
        }
        
        Task task = (Task) o;
        
        // String fields treat null and "" alike. rate is compared with compareTo, so 2.5 and 2.50
        // are equal even though BigDecimal.equals would tell them apart.
        if (this.billable != null ? !this.billable.equals(task.billable) : task.billable != null) {
            return false;
        }
        
        if (this.contentUri != null ? !this.contentUri.equals(task.contentUri) : task.contentUri != null) {
            return false;
        }
        
        if (!TextUtils.isEmpty(this.description)? !this.description.equals(task.description) : !TextUtils.isEmpty(task.description)) {
            return false;
        }
        
        if (this.rowId != null ? !this.rowId.equals(task.rowId) : task.rowId != null) {
            return false;
        }
        
        if (!TextUtils.isEmpty(this.name)? !this.name.equals(task.name) : !TextUtils.isEmpty(task.name)) {
            return false;
        }
        
        if (this.rate != null ? this.rate.compareTo(task.rate) != 0 : task.rate != null) {
            return false;
        }

        if (this.taskId != null ? !this.taskId.equals(task.taskId) : task.taskId != null) {
            return false;
        }

        return true;
    }
    
    /**
     * rate is hashed after stripTrailingZeros, so values that compareTo treats as equal also hash
     * alike: 2.50 and 2.5 both become 2.5. The signum check sends a zero of any scale to 0.
     */
    @Override
    public int hashCode() {
        int result = this.contentUri != null ? this.contentUri.hashCode() : 0;
        
        result = 31 * result + (this.rowId != null ? this.rowId.hashCode() : 0);
        result = 31 * result + (this.taskId != null ? this.taskId.hashCode() : 0);
        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 31 * result + (this.description != null ? this.description.hashCode() : 0);
        result = 31 * result + (this.billable != null ? this.billable.hashCode() : 0);
        result = 31 * result + (this.rate != null && this.rate.signum() != 0 ? this.rate.stripTrailingZeros().hashCode() : 0);
        
        return result;
    }

    /**
     * Looks the task up by the _id column; a null id returns null without running a query.
     */
    public static Task queryById(ContentResolver resolver, Integer taskId) {
        Task task = null;

        if (taskId == null) {
            return null;
        }

        final Cursor cursor = resolver.query(EvvivelContract.Task.CONTENT_URI, null, "_id = ?",
                new String[] { Integer.toString(taskId) }, null);
        
        try {
            if (cursor.moveToFirst()) {
                task = Task.fromCursor(cursor);
            }
        } finally {
            if (cursor!= null) {
                cursor.close();
            }
        }
        
        return task;
    }

    /**
     * Looks the task up by task_id instead of _id; when several rows match, only the first is
     * read.
     */
    public static Task queryByTaskId(ContentResolver resolver, int taskId) {
        final Cursor cursor = resolver.query(EvvivelContract.Task.CONTENT_URI, null, "task_id = ?",
                new String[] { Integer.toString(taskId) }, null);

        try {
            if (cursor.moveToFirst()) {
                return Task.fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Returns the name, which may be null.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
