/*
 * Writes server time entries into the local table keyed on time_entry_id, with the caller choosing
 * deleteMissing.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.client.models.TimeEntryModel;

public class TimeEntryWriter extends BaseSync<TimeEntryModel> {

    public TimeEntryWriter(ContentResolver resolver, boolean deleteMissing){
        super(resolver, EvvivelContract.TimeEntry.CONTENT_URI, "time_entry_id");
        setDeleteMissing(deleteMissing);

        // Registers staff, project and task as foreign keys, each against the same-named column of
        // its own table.
        this.mapForeignKey("staff_id", EvvivelContract.Staff.CONTENT_URI, "staff_id");
        this.mapForeignKey("project_id", EvvivelContract.Project.CONTENT_URI, "project_id");
        this.mapForeignKey("task_id", EvvivelContract.Task.CONTENT_URI, "task_id");
    }
}
