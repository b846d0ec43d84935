package com.evvivel.android.sync;

import android.database.Cursor;

import com.evvivel.client.response.ApiException;

/**
 * Insert returns the new id. The AndDelete variants then delete the same record on the server.
 */
public interface CursorHandler {
    Integer insert(Cursor cursor) throws ApiException;
    Integer insertAndDelete(Cursor cursor) throws ApiException;
    boolean update(Cursor cursor) throws ApiException;
    boolean updateAndDelete(Cursor cursor) throws ApiException;
    boolean delete(Cursor cursor) throws ApiException;
}
