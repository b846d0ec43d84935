/*
 * Pulls expenses folder by folder into one ExpenseReceiptSync, committed once at the end. Local
 * expense changes are pushed through a ChangePusher whose MethodCursorHandler calls the API's
 * create, update and delete methods, found by reflection. Because the constructor turns on
 * trackPull, call() loads the last stored pull date first and syncFolder sends it as updatedFrom,
 * so after the first successful pull only changed expenses are requested. fetchAll must run before
 * syncFolder, which writes into the receiptSync that fetchAll creates.
 */
package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.MethodCursorHandler;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.models.ExpenseModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.DatedFolderRequest;
import com.evvivel.client.request.ExpenseFields;
import com.squareup.otto.Bus;

public class ExpenseSyncHandler extends EntitySyncHandler {

    private static final String TAG = FreshLog.tagFor(ExpenseSyncHandler.class);

    private BaseSync<ExpenseModel> receiptSync;

    public ExpenseSyncHandler(EvviVelApi api, Context context, SyncResult syncResult,
                       Bus eventBus) {
        super(api, context, syncResult, eventBus);
        // Must be set in the constructor, before call() runs, so that the stored pull date gets
        // loaded.
        setTrackPull(true);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.Expense.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {
        receiptSync = new ExpenseReceiptSync(resolver);
        // Evaluates to false here, because the constructor enables trackPull.
        receiptSync.setDeleteMissing(!isTrackPull());
        // Each server id column is tied to the matching id column of its local table.
        receiptSync.mapForeignKey("category_id", EvvivelContract.Category.CONTENT_URI, "category_id");
        receiptSync.mapForeignKey("client_id", EvvivelContract.Client.CONTENT_URI, "client_id");
        receiptSync.mapForeignKey("project_id", EvvivelContract.Project.CONTENT_URI, "project_id");
        receiptSync.mapForeignKey("staff_id", EvvivelContract.Staff.CONTENT_URI, "staff_id");

        // An ApiException from any folder leaves the loop and skips commit().
        for (String folder : c.e.a.b_2.a) {
            syncFolder(folder);
        }

        receiptSync.commit();
        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {

        ExpenseCursorMapper cursorMapper = new ExpenseCursorMapper(resolver);
        MethodCursorHandler handler = new MethodCursorHandler(api, cursorMapper);
        handler.setIdColumn("expense_id");

        try {
            // The lookup uses the API's runtime class and exact parameter types. A missing method
            // makes the push return false, which push() logs as a failed push.
            handler.setInsertMethod(api.getClass().getMethod("createExpense", ExpenseFields.class));
            handler.setUpdateMethod(api.getClass().getMethod("updateExpense", int.class, ExpenseFields.class));
            handler.setDeleteMethod(api.getClass().getMethod("deleteExpense", int.class));
        } catch (NoSuchMethodException exception) {
            FreshLog.logError(TAG, "Incorrect method for expense API");
            return false;
        }

        // set up the change pusher
        ChangePusher changePusher = new ChangePusher(resolver, handler);
        changePusher.setHardDelete(false);
        changePusher.setBaseUri(EvvivelContract.Expense.CONTENT_URI);
        changePusher.setIdColumn("expense_id");

        // and finally, push the changes
        changePusher.pushChanges();

        return true;
    }

    private void syncFolder(String folder) throws ApiException {

        DatedFolderRequest request = new DatedFolderRequest();
        request.setOrder("expense_id");
        request.setPerPage(100);
        request.setPage(1);
        request.setFolder(folder);

        // This is null on the first pull, or whenever no timestamp is stored, and then the whole
        // folder is requested.
        if (getLastPullDate() != null) {
            FreshLog.logVerbose(TAG,
                    String.format("Asking for expenses since %s", getLastPullDate()));
            request.setUpdatedFrom(getLastPullDate());
        }

        PagedList<ExpenseModel> data = api.listExpense(request);
        receiptSync.syncAll(data.getItems());

        // Pages 2 through data.getPageCount() of the first response are fetched with the same
        // request, keeping its folder, order and updatedFrom.
        int pages = data.getPageCount();
        if (pages > 1) {
            for (int i = 2; i <= pages; i++) {
                request.setPage(i);
                PagedList<ExpenseModel> pageData = api.listExpense(request);
                receiptSync.syncAll(pageData.getItems());
            }
        }
    }
}
