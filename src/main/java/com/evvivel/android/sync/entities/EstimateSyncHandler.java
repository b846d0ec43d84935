package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.MethodCursorHandler;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.models.EstimateModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.FolderRequest;
import com.evvivel.client.request.EstimateFields;
import com.squareup.otto.Bus;

/**
 * Pulls estimates folder by folder into one EstimateSync and pushes local changes through a
 * MethodCursorHandler bound to API methods by reflection.
 */
public class EstimateSyncHandler extends EntitySyncHandler {

    private static final String TAG = FreshLog.tagFor(EstimateSyncHandler.class);

    private EstimateSync estimateSync;

    public EstimateSyncHandler(EvviVelApi api, Context context, SyncResult syncResult, Bus eventBus) {
        super(api, context, syncResult, eventBus);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.Estimate.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {
        // A fresh EstimateSync is built for each pull. commit() runs only after every folder has
        // been fetched, and an ApiException from any folder skips it.
        estimateSync = new EstimateSync(resolver);

        for (String folder : c.e.a.b_2.a) {
            syncFolder(folder);
        }

        estimateSync.commit();
        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {

        // create the cursor mapper to use to generate request objects from uris in the cursor
        EstimateLinesSync cursorMapper = new EstimateLinesSync(resolver);

        // use a MethodCursorHandler to build the requests and deal with response objects
        MethodCursorHandler handler = new MethodCursorHandler(api, cursorMapper);
        handler.setIdColumn("estimate_id");
        try {
            // Methods are looked up by exact name and parameter types; if one is not found, the
            // push returns false instead of throwing.
            handler.setInsertMethod(api.getClass().getMethod("createEstimate", EstimateFields.class));
            handler.setUpdateMethod(api.getClass().getMethod("updateEstimate", int.class, EstimateFields.class));
            handler.setDeleteMethod(api.getClass().getMethod("deleteEstimate", int.class));
        } catch (NoSuchMethodException exception) {
            FreshLog.logError(TAG, "Incorrect method for estimate API");
            return false;
        }

        // set up the change pusher
        ChangePusher changePusher = new ChangePusher(resolver, handler);
        changePusher.setHardDelete(false);
        changePusher.setBaseUri(EvvivelContract.Estimate.CONTENT_URI);
        changePusher.setIdColumn("estimate_id");

        // and finally, push the changes
        changePusher.pushChanges();

        return true;
    }

    /**
     * Page 1 is always fetched at 100 per page. Pages 2 through data.getPageCount() of that first
     * response follow, reusing the same request object.
     */
    private void syncFolder(String folder) throws ApiException {
        FolderRequest request = new FolderRequest();
        request.setPerPage(100);
        request.setPage(1);
        request.setFolder(folder);

        PagedList<EstimateModel> data = api.listEstimate(request);
        estimateSync.syncAll(data.getItems());

        int pages = data.getPageCount();
        if (pages > 1) {
            for (int i = 2; i <= pages; i++) {
                request.setPage(i);
                PagedList<EstimateModel> pageData = api.listEstimate(request);
                estimateSync.syncAll(pageData.getItems());
            }
        }
    }
}
