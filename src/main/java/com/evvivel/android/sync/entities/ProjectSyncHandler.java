/*
 * Syncs projects in both directions against the API. fetchAll downloads every page of projects,
 * 100 per request, and asks for the hour_summary value. It feeds every page to one ProjectSync and
 * commits once at the end. pushLocalChanges wires the reflected createProject, updateProject and
 * deleteProject methods into a MethodCursorHandler keyed on project_id. A ChangePusher then sends
 * the local project changes through that handler.
 */
package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.MethodCursorHandler;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.ProjectModel;
import com.evvivel.client.request.ProjectFields;
import com.evvivel.client.request.PagedListRequest;
import com.evvivel.client.response.ApiException;

import com.squareup.otto.Bus;

public class ProjectSyncHandler extends EntitySyncHandler {
    private final static String TAG = FreshLog.tagFor(ProjectSyncHandler.class);

    public ProjectSyncHandler(EvviVelApi api, Context context, SyncResult result, Bus eventBus) {
        super(api, context, result, eventBus);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.Project.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {
        PagedListRequest request = new PagedListRequest();
        request.setPage(1);
        request.setPerPage(100);
        request.setValues(new String[]{"hour_summary"});

        PagedList<ProjectModel> result = api.listProjects(request);
        // One ProjectSync receives every page, using the session from the application instance, so
        // commit runs once, after all pages have gone through syncAll.
        BaseSync<ProjectModel> sync = new ProjectSync(resolver, EvviVelApplication.getInstance().getSession());
        sync.syncAll(result.getItems());

        int count = result.getPageCount();
        // Page 1 is already loaded, so the same request object is reused with new page numbers.
        // With a page count of 3, the loop fetches pages 2 and 3; a count of 0 or 1 skips the
        // loop.
        if (count > 1) {
            for (int i = 2; i <= count; i++) {
                request.setPage(i);
                sync.syncAll(api.listProjects(request).getItems());
            }
        }

        sync.commit();

        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {
        ProjectCursorMapper mapper = new ProjectCursorMapper(resolver);
        MethodCursorHandler handler = new MethodCursorHandler(api, mapper);

        handler.setIdColumn("project_id");
        try {
            handler.setInsertMethod(api.getClass().getMethod("createProject", ProjectFields.class));
            handler.setUpdateMethod(api.getClass().getMethod("updateProject", int.class, ProjectFields.class));
            handler.setDeleteMethod(api.getClass().getMethod("deleteProject", int.class));
        } catch (NoSuchMethodException e) {
          FreshLog.logError(TAG, "Incorrect method for project API");
          return false;
        }

        ChangePusher pusher = new ChangePusher(resolver, handler);
        pusher.setHardDelete(true);
        pusher.setBaseUri(EvvivelContract.Project.CONTENT_URI);
        // The pusher and the handler both use project_id as the id column.
        pusher.setIdColumn("project_id");
        pusher.pushChanges();

        return true;
    }
}
