/*
 * Maps rows of the contractor table, reached through a ContentResolver at
 * EvvivelContract.Contractor.CONTENT_URI, to Contractor objects and back. The static finders run a
 * query, hand rows to fromCursor and close the cursor in a finally block. fromCursor fills the
 * object with loadFromCursor and loads a second instance from the same row into original, as a
 * snapshot of what was read. toContentValues writes the editable columns back without _id. equals
 * treats null and empty text alike and compares rate by numeric value.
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
import java.util.ArrayList;

public class Contractor implements Persistable, Worker {

    /**
     * Asks the provider for the single column count(*) and reads it from the first row; the cursor
     * is closed even if reading throws.
     */
    public static int count2(ContentResolver resolver) {
        Cursor cursor =
                resolver.query(EvvivelContract.Contractor.CONTENT_URI, new String[] { "count(*)" }, null,
                        null, null);

        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Matches on the contractor_id column, not _id, whatever the parameter is called; returns null
     * when no row matches and builds the result from the first matching row only.
     */
    public static Contractor fetchByContractorId(ContentResolver contentResolver, int rowId) {
        Contractor contractor = null;
        Cursor cursor = contentResolver.query(EvvivelContract.Contractor.CONTENT_URI, null,
                "contractor_id = ?",
                new String[] { Integer.toString(rowId) }, null);

        try {
            if (cursor.moveToFirst())
                contractor = fromCursor(cursor);
        } finally {
            cursor.close();
        }

        return contractor;
    }

    /**
     * Returns null, not an empty array, when workerIds is null. Otherwise it selects by _id
     * through an IN clause from DbUtils.buildInClause, sizes the array to the cursor's row count
     * and fills it in cursor order, so the order need not follow workerIds and ids without a row
     * are simply absent.
     */
    public static Contractor[] fetchByIds(ContentResolver contentResolver, int[] workerIds) {
        Contractor[] contractors = null;
        if (workerIds != null) {
            Cursor cursor = contentResolver.query(EvvivelContract.Contractor.CONTENT_URI, null,
                    DbUtils.buildInClause("_id", workerIds), null,
                    null);
            try {
                contractors = new Contractor[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    contractors[i++] = Contractor.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return contractors;
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned it first, as
     * fetchByContractorId does with moveToFirst.
     */
    public static Contractor fromCursor(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("cursor argument is null");
        }
        final Contractor contractor;
        // An empty cursor yields a blank Contractor whose fields and original are all null,
        // instead of reading from a row that does not exist.
        if (cursor.getCount() != 0) {
            contractor = new Contractor(null, null);
            contractor.loadFromCursor(cursor);

            // A separate instance loaded from the same row, so original keeps the values as read
            // while the first instance is edited.
            contractor.original = new Contractor(null, null);
            contractor.original.loadFromCursor(cursor);

        } else {
            contractor = new Contractor();
        }

        return contractor;
    }

    /**
     * Queries every column of every contractor but keeps only _id, in cursor order; an empty table
     * gives an empty list.
     */
    public static ArrayList<Integer> listIds(ContentResolver contentResolver) {
        ArrayList<Integer> clients_ids = new ArrayList<Integer>();
        Cursor cursor = contentResolver.query(EvvivelContract.Contractor.CONTENT_URI, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                clients_ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
            }
        } finally {
            cursor.close();
        }
        return clients_ids;
    }

    private Integer id;
    private Integer contractorId;
    private String name;
    private String email;
    private BigDecimal rate;
    private Integer taskId;
    private String status;
    /**
     * Snapshot of the row as loaded by fromCursor; null for objects built through either
     * constructor.
     */
    private Contractor original;
    private final Uri contentUri = EvvivelContract.Contractor.CONTENT_URI;

    public Contractor() {
    }

    public Contractor(Integer id, Integer contractorId) {
        this();
        this.id = id;
        this.contractorId = contractorId;
    }

    /**
     * Compares all seven data fields: text through TextUtils.isEmpty so null and "" count as
     * equal, and rate through compareTo so 5.0 and 5.00 match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Contractor.class != o.getClass()) {
            return false;
        }
        Contractor that = (Contractor) o;
        if (contractorId != null ? !contractorId.equals(that.contractorId) : that.contractorId != null) {
            return false;
        }
        if (!TextUtils.isEmpty(email) ? !email.equals(that.email) : !TextUtils.isEmpty(that.email)) {
            return false;
        }
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }
        if ((!TextUtils.isEmpty(name)) ? !name.equals(that.name) : !TextUtils.isEmpty(that.name)) {
            return false;
        }
        if (rate != null ? (that.rate == null || rate.compareTo(that.rate) != 0) : that.rate != null) {
            return false;
        }
        if (!TextUtils.isEmpty(status) ? !status.equals(that.status) : !TextUtils.isEmpty(that.status)) {
            return false;
        }
        if (taskId != null ? !taskId.equals(that.taskId) : that.taskId != null) {
            return false;
        }

        return true;
    }

    /**
     * Falls back to email whenever name is null or empty; email may itself be null.
     */
    @Override
    public String getDisplayName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } 
        return email;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public Integer getOwnerId() {
        return contractorId;
    }

    @Override
    public WorkerType getType() {
        return WorkerType.CONTRACTOR;
    }

    /**
     * Hashes rate through its double value, so 5.0 and 5.00, which equals treats as equal, give
     * the same hash.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (contractorId != null ? contractorId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (rate != null ? Double.valueOf(rate.doubleValue()).hashCode() : 0);
        result = 31 * result + (taskId != null ? taskId.hashCode() : 0);
        return result;
    }

    /**
     * _id is read with a plain getInt and the other columns through DbUtils helpers by column
     * name; original is left as it is.
     */
    public void loadFromCursor(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        contractorId = DbUtils.getNullableInt(cursor, "contractor_id");
        name = DbUtils.getString(cursor, "name");
        email = DbUtils.getString(cursor, "email");
        rate = DbUtils.getDecimal(cursor, "rate");
        taskId = DbUtils.getInt(cursor, "task_id");
        status = DbUtils.getString(cursor, "status");
    }

    /**
     * _id is omitted, so the same values serve insert and update; rate goes through toPlainString,
     * so a value such as 1E+2 is stored as "100".
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("contractor_id", contractorId);
        cv.put("name", name);
        cv.put("email", email);
        cv.put("rate", rate == null ? null : rate.toPlainString());
        cv.put("task_id", taskId);
        cv.put("status", status);
        return cv;
    }
}
