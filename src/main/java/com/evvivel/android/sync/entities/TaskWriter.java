/*
 * Writes server tasks into the local task table, keyed on task_id, and decides whether a server
 * copy may overwrite a local row.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.database.Cursor;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.ModelContentValues;
import com.evvivel.client.models.TaskModel;

public class TaskWriter extends BaseSync<TaskModel> {

    public TaskWriter(ContentResolver resolver){
        super(resolver, EvvivelContract.Task.CONTENT_URI, "task_id");
    }

    @Override
    protected boolean needsUpdate(Integer entityId, TaskModel value) {
        ContentResolver resolver = getResolver();
        Cursor cursor = resolver.query(getBaseUri(), null, getIdField() + " = ? ", new String[]{Integer.toString(entityId)}, null);
        boolean result = true;

        try {
            cursor.moveToFirst();

            int dirty = cursor.getInt(cursor.getColumnIndex("state_update"));
            int deleted = cursor.getInt(cursor.getColumnIndex("state_delete"));

            // A clean row always takes the server copy. A dirty or deleted row takes it only when
            // the server's updated time is at least the local one. For example, remote 2000
            // against local 1500 gives true, while remote 1000 gives false.
            if(dirty == 1 || deleted == 1) {
                long remoteMillis = ModelContentValues.dateToTimestamp(value.getUpdated());

                long localTime = cursor.getLong(cursor.getColumnIndex("updated"));
                if(remoteMillis >= localTime)
                    result = true;
                else
                    result = false;
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return result;
    }
}
