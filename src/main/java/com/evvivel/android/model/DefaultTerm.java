/*
 * Stores one default message per term type in the EvvivelContract.DefaultTerms provider.
 * fetchByType finds the row by its type string, and fromCursor copies _id, type and message from
 * it. save inserts when no id has been loaded and updates by _id otherwise. The nested TermType
 * enum supplies lowercase labels through toString.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.evvivel.android.provider.EvvivelContract;

public class DefaultTerm implements Persistable {

   
    /**
     * toString returns the lowercase label rather than the constant name, e.g. ESTIMATE gives
     * "estimate".
     */
    public static enum TermType {
        INVOICE("invoice"),
        ESTIMATE("estimate"),
        CREDIT("credit");

        private final String label;

        TermType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private Integer id;
    private String type;
    private String message;


    /**
     * A null type returns null without any query; otherwise the first row whose type column equals
     * the string is loaded, or null if there is none.
     */
    public static DefaultTerm fetchByType(ContentResolver contentResolver, String type) {
        if (type != null) {
            Cursor cursor = contentResolver.query(EvvivelContract.DefaultTerms.CONTENT_URI, null,
                        "type = ?", new String[] { type }, null);
            try {
                if (!cursor.moveToFirst())
                    return null;
                return DefaultTerm.fromCursor(cursor);
            } finally {
                cursor.close();
            }
        } else {
            return null;
        }
    }


    public static DefaultTerm fromCursor(Cursor cursor) {
        DefaultTerm obj = new DefaultTerm();
        obj.loadFromCursor(cursor);
        return obj;
    }


    public DefaultTerm() {
    }

    /** New terms of the type, for when none are stored yet. */
    public DefaultTerm(String type) {
        // id stays null, so the first save of such an object takes the insert path.
        this.type = type;
    }

    /**
     * Reads the three columns by name from the current row; callers position the cursor first, as
     * fetchByType does with moveToFirst.
     */
    private void loadFromCursor(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        message = cursor.getString(cursor.getColumnIndex("message"));
    }

    public void setMessage(String message) {
        this.message =  message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * _id is omitted, so the same values serve both insert and update.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("message", message);
        return values;
    }

    /**
     * Both paths flag the row with state_update = 1. On insert the new row id is parsed from the
     * last path segment of the returned Uri; zero or less returns -1 and leaves id null. On update
     * the result is the existing id whatever the update's row count.
     */
    public int save(ContentResolver contentResolver) throws RemoteException, OperationApplicationException {
        ContentValues values = toContentValues();
        int affectedRows = -1;
        if (id == null) {
            values.put("state_update", 1);
            Uri insertUri = contentResolver.insert(EvvivelContract.DefaultTerms.CONTENT_URI, values);
            String segmentPath = insertUri.getLastPathSegment();
            affectedRows = Integer.parseInt(segmentPath);
            if (affectedRows <= 0) {
                return -1;
            }
            id = affectedRows;
        } else {
            values.put("state_update", 1);
            affectedRows = contentResolver.update(EvvivelContract.DefaultTerms.CONTENT_URI, values,
                    "_id = ?", new String[] { Integer.toString(id) });
        }
        return id;
    }
}
