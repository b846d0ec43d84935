package com.evvivel.android.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Uses a ContentObserver to watch a particular row until the given column holds a server ID,
 * then passes that ID to the listener.
 */
public class ServerIdLookup {
    Context context;
    private Uri uri;
    ContentObserver observer;
    private String columnName;
    ServerIdListener listener;


    /**
     * Create a ServerId lookup.
     *
     * @param context The context from which to perform the lookup.
     * @param uri The uri of the row to look up.
     * @param columnName The column from which the server id will be read.
     */
    public ServerIdLookup(Context context, Uri uri, String columnName) {
        this.context = context;
        this.uri = uri;
        this.columnName = columnName;
    }

    private void registerObserver() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; change callbacks are posted there.
        observer = new ServerIdObserver(this, new Handler());
        // notifyForDescendants is false, so only notifications for this exact URI trigger a
        // re-query.
        context.getContentResolver().registerContentObserver(uri,
                false,
                observer);
    }

    public interface ServerIdListener {
        void onServerId(Integer serverId);
    }

    /**
     * If the ID is already present, the listener is called at once and no observer is registered.
     * Otherwise it is called later from onChange.
     */
    public void observeServerId(ServerIdListener listener) {
        this.listener = listener;
        Integer serverId = queryServerId();
        if (serverId != null) {
            listener.onServerId(serverId);
        }else{
            registerObserver();
        }
    }

    /**
     * Returns null both when the row is missing and when the column is NULL; the cursor is closed
     * on every path.
     */
    final Integer queryServerId() {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ columnName },
                null, null, null);
        Integer serverId;
        try {
            if (cursor.moveToFirst()) {
                int serverIdColumn = cursor.getColumnIndex(columnName);
                serverId = cursor.isNull(serverIdColumn) ? null : cursor.getInt(serverIdColumn);
            } else {
                FreshLog.logError("Could find the row to observer server id for.");
                serverId = null;
            }
        } finally {
            cursor.close();
        }
        return serverId;
    }
}
