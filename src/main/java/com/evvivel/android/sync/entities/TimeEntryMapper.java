/*
 * Maps time entry rows to TimeEntryFields. When a related row cannot be found, it only logs a
 * warning naming the local column.
 */
package com.evvivel.android.sync.entities;

import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.request.TimeEntryFields;

import java.util.HashMap;

class TimeEntryMapper extends RelationalCursorMapper<TimeEntryFields> {
    final TimeEntrySyncHandler parent;

    TimeEntryMapper(TimeEntrySyncHandler parent, Class typeClass, Class dbClass){
        super(typeClass, dbClass);

        this.parent = parent;
    }

    /**
     * Overrides the missing-relation hook so it only writes a warning and leaves values unchanged.
     */
    @Override
    protected void onMissingRelation(RelationalCursorMapper.RelationSpec relation, HashMap<String, String> values){
        FreshLog.logWarning(String.format("Could not find the related object for %s", relation.getLocalColumn()));
    }
}
