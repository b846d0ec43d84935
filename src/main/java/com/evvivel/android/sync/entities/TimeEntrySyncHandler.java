/*
 * Syncs time entries in both directions. fetchAll pages through time entries 100 at a time into
 * one TimeEntryWriter created with deleteMissing set, then commits. pushLocalChanges builds a
 * TimeEntryMapper with project, staff and task relations and hands it to a MethodCursorHandler. A
 * ChangePusher then sends changes through the reflected time entry API methods, keyed on
 * time_entry_id.
 */
package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.MethodCursorHandler;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.TimeEntryModel;
import com.evvivel.client.request.TimeEntryListRequest;
import com.evvivel.client.request.TimeEntryFields;
import com.evvivel.client.response.ApiException;

import com.squareup.otto.Bus;

public class TimeEntrySyncHandler extends EntitySyncHandler {
    private final static String TAG = FreshLog.tagFor(TimeEntrySyncHandler.class);

    public TimeEntrySyncHandler(EvviVelApi api, Context context, SyncResult result, Bus eventBus) {
        super(api, context, result, eventBus);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.TimeEntry.ENTITY;
    }

    @Override
    public boolean fetchAll() throws ApiException {
        TimeEntryListRequest request = new TimeEntryListRequest();
        request.setPerPage(100);
        request.setPage(1);

        PagedList<TimeEntryModel> timeEntries = api.listTimeEntries(request);

        // The true argument goes to setDeleteMissing in TimeEntryWriter. This one writer receives
        // every page.
        BaseSync<TimeEntryModel> sync = new TimeEntryWriter(resolver, true);
        sync.syncAll(timeEntries.getItems());
        // Page 1 is already synced; commit deletes only rows that no page had.
        for (int page = 2; page <= timeEntries.getPageCount(); page++) {
            request.setPage(page);
            sync.syncAll(api.listTimeEntries(request).getItems());
        }

        sync.commit();

        return true;
    }

    @Override
    public boolean pushLocalChanges() throws ApiException {
        // Passing this makes the handler the mapper's parent.
        RelationalCursorMapper<TimeEntryFields> mapper = new TimeEntryMapper(this, TimeEntryFields.class, EvvivelContract.TimeEntryColumns.class);
        // The mapper gets the resolver so its relations can query the project, staff and task
        // tables.
        mapper.setContentResolver(resolver);
        // Each relation pairs a local column with the same-named column of another table, for
        // example local project_id with project_id in the project table.
        mapper.addRelation(new RelationalCursorMapper.RelationSpec("project_id", EvvivelContract.Project.CONTENT_URI, "project_id"));
        mapper.addRelation(new RelationalCursorMapper.RelationSpec("staff_id", EvvivelContract.Staff.CONTENT_URI, "staff_id"));
        mapper.addRelation(new RelationalCursorMapper.RelationSpec("task_id", EvvivelContract.Task.CONTENT_URI, "task_id"));

        MethodCursorHandler handler = new MethodCursorHandler(api, mapper);
        // The handler and the pusher both use time_entry_id as the id column.
        handler.setIdColumn("time_entry_id");

        try {
            handler.setInsertMethod(api.getClass().getMethod("createTimeEntry", TimeEntryFields.class));
            handler.setUpdateMethod(api.getClass().getMethod("updateTimeEntry", int.class, TimeEntryFields.class));
            handler.setDeleteMethod(api.getClass().getMethod("deleteTimeEntry", int.class));
        } catch (NoSuchMethodException e) {
            // A missing API method is rethrown unchecked instead of returning false.
            throw new RuntimeException(e);
        }

        ChangePusher pusher = new ChangePusher(resolver, handler);
        pusher.setHardDelete(true);
        pusher.setBaseUri(EvvivelContract.TimeEntry.CONTENT_URI);
        pusher.setIdColumn("time_entry_id");
        pusher.pushChanges();

        return true;
    }
}
