/*
 * Maps the cursor's current row to a request object of a BaseRequest type chosen by the caller.
 */
package com.evvivel.android.sync;

import android.database.Cursor;

import com.evvivel.client.request.BaseRequest;

public interface CursorMapper {
    <T extends BaseRequest> T map(Cursor cursor);
}
