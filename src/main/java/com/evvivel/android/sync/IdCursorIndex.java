/*
 * Runs one query and indexes its rows by an integer id column, so lookups can jump straight to a
 * row. load must run before containsId, getIds or getColumnValue. It closes any earlier cursor and
 * rebuilds both the id-to-position map and the id list. The cursor stays open for these lookups
 * until close().
 */
package com.evvivel.android.sync;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseIntArray;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class IdCursorIndex implements Closeable {
    private String idColumn;
    private Cursor cursor;
    private SparseIntArray positions;
    private List<Integer> ids;


    public IdCursorIndex(String idColumn) {
        this.idColumn = idColumn;
    }

    private Cursor seekToId(int id) {
        // -1 marks a missing id; real cursor positions start at 0, so they never collide with it.
        int position = positions.get(id, -1);
        if (position == -1) {
            return null;
        }
        cursor.moveToPosition(position);
        return cursor;
    }

    public void load(ContentResolver cr, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        if (cursor != null) {
            cursor.close();
        }
        cursor = cr.query(uri, projection, selection, selectionArgs, orderBy);
        positions = new SparseIntArray();
        ids = new ArrayList<Integer>();
        int columnIndex = cursor.getColumnIndex(idColumn);
        // If an id repeats, positions keeps the later row, while ids lists it once per row.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(columnIndex);
            positions.put(id, cursor.getPosition());
            ids.add(id);
        }
    }

    public boolean containsId(int id) {
        return positions.get(id, -1) != -1;
    }

    @Override
    public void close() {
        // Clearing the field lets a later close or finalize skip closing the cursor a second time.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (cursor != null) {
            cursor.close();
        }
        super.finalize();
    }

    public List<Integer> getIds() {
        return ids;
    }

    /**
     * Moves the shared cursor to the id's row and reads the named column as an int. An id not
     * loaded raises IllegalArgumentException.
     */
    public int getColumnValue(int id, String columnName) {
        Cursor c = seekToId(id);
        if (c == null) {
            throw new IllegalArgumentException("Id " + id + " is not found in column " + idColumn);
        }
        return c.getInt(c.getColumnIndex(columnName));
    }
}
