package com.evvivel.android.sync;

import android.database.Cursor;

import com.evvivel.client.response.ApiException;

/**
 * Insert returns the new id. The AndNotify variants also run the post-insert hook.
 */
public interface CursorHandler {
    Integer insert(Cursor cursor) throws ApiException;
    Integer insertAndNotify(Cursor cursor) throws ApiException;
    boolean update(Cursor cursor) throws ApiException;
    boolean updateAndNotify(Cursor cursor) throws ApiException;
    boolean notifyByCursor(Cursor cursor) throws ApiException;
}
