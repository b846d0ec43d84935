/*
 * Syncs tasks in both directions. fetchAll requests tasks 100 per page, passes every page to one
 * TaskWriter and commits once at the end. pushLocalChanges maps local task rows to TaskFields with
 * a RelationalCursorMapper. A ChangePusher then sends them through the reflected createTask,
 * updateTask and deleteTask methods, keyed on task_id.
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
import com.evvivel.client.models.TaskModel;
import com.evvivel.client.request.PagedQuery;
import com.evvivel.client.request.TaskFields;
import com.evvivel.client.response.ApiException;

import com.squareup.otto.Bus;

public class TaskSyncHandler extends EntitySyncHandler {
    private final static String TAG = FreshLog.tagFor(TaskSyncHandler.class);

    public TaskSyncHandler(EvviVelApi api, Context context, SyncResult result, Bus eventBus) {
        super(api, context, result, eventBus);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.Task.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {
        PagedQuery query = new PagedQuery();
        query.setPage(1);
        query.setPerPage(100);

        PagedList<TaskModel> list = api.listTasks(query);
        // Using one writer for every page means commit runs once, after all pages have gone
        // through syncAll.
        BaseSync<TaskModel> sync = new TaskWriter(resolver);
        sync.syncAll(list.getItems());

        int pages = list.getPageCount();
        // Pages after the first are fetched by reusing the query with a new page number. A page
        // count of 1 or less makes no further requests; a count of 3 fetches pages 2 and 3.
        if(pages > 1){
            for(int i = 2; i <= pages; i++){
                query.setPage(i);
                sync.syncAll(api.listTasks(query).getItems());
            }
        }

        sync.commit();

        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {
        RelationalCursorMapper mapper = new RelationalCursorMapper<>(TaskFields.class, EvvivelContract.TaskColumns.class);
        MethodCursorHandler handler = new MethodCursorHandler(api, mapper);

        handler.setIdColumn("task_id");
        try {
            handler.setInsertMethod(api.getClass().getMethod("createTask", TaskFields.class));
            handler.setUpdateMethod(api.getClass().getMethod("updateTask", int.class, TaskFields.class));
            handler.setDeleteMethod(api.getClass().getMethod("deleteTask", int.class));
        } catch (NoSuchMethodException e) {
            // A missing API method is rethrown unchecked, so the push ends in an exception rather
            // than returning false.
            throw new RuntimeException(e);
        }

        ChangePusher pusher = new ChangePusher(resolver, handler);
        pusher.setHardDelete(true);
        pusher.setBaseUri(EvvivelContract.Task.CONTENT_URI);
        // The pusher and the handler both use task_id as the id column.
        pusher.setIdColumn("task_id");
        pusher.pushChanges();

        return true;
    }
}
