package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.MethodCursorHandler;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.DatedFolderFilter;
import com.evvivel.client.request.InvoiceFields;
import com.squareup.otto.Bus;

/**
 * Pulls invoices folder by folder, asking only for invoices updated since the last recorded pull,
 * and pushes changes through reflective API methods.
 */
public class InvoiceSyncHandler extends EntitySyncHandler {

    private static final String TAG = FreshLog.tagFor(InvoiceSyncHandler.class);

    private InvoiceSync invoiceSync;

    public InvoiceSyncHandler(EvviVelApi api, Context context, SyncResult syncResult,
                       Bus eventBus) {
        super(api, context, syncResult, eventBus);
        // this will allow the sync to limit the request to include only
        // entities that have been updated since the last successful sync
        setTrackPull(true);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.Invoice.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {

        invoiceSync = new InvoiceSync(resolver);
        // With tracking on, the server returns only changed invoices, so deleting local rows
        // absent from the response would drop unchanged ones.
        invoiceSync.setDeleteMissing(!isTrackPull());

        // All folders feed one InvoiceSync, and commit() runs once, after every folder has been
        // fetched.
        for (String folder : c.e.a.b_2.a) {
            syncFolder(folder);
        }

        invoiceSync.commit();
        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {

        // create the cursor mapper to use to generate request objects from uris in the cursor
        InvoiceCursorMapper cursorMapper = new InvoiceCursorMapper(resolver);

        // use a MethodCursorHandler to build the requests and deal with response objects
        MethodCursorHandler handler = new MethodCursorHandler(api, cursorMapper);
        handler.setIdColumn("invoice_id");
        // A method missing under these exact names and parameter types makes the push return
        // false, and nothing is sent.
        try {
            handler.setInsertMethod(api.getClass().getMethod("createInvoice", InvoiceFields.class));
            handler.setUpdateMethod(api.getClass().getMethod("updateInvoice", int.class, InvoiceFields.class));
            handler.setDeleteMethod(api.getClass().getMethod("deleteInvoice", int.class));
        } catch (NoSuchMethodException exception) {
            FreshLog.logError(TAG, "Incorrect method for invoice API");
            return false;
        }

        // set up the change pusher
        ChangePusher changePusher = new ChangePusher(resolver, handler);
        changePusher.setHardDelete(false);
        changePusher.setBaseUri(EvvivelContract.Invoice.CONTENT_URI);
        changePusher.setIdColumn("invoice_id");

        // and finally, push the changes
        changePusher.pushChanges();

        return true;
    }

    private void syncFolder(String folder) throws ApiException {
        DatedFolderFilter filter = new DatedFolderFilter();
        filter.setPerPage(100);
        filter.setPage(1);
        filter.setFolder(folder);
        // The date is null on a first sync or without a stored timestamp, and every invoice in the
        // folder is then requested.
        if (getLastPullDate() != null) {
            FreshLog.logVerbose(TAG,
                    String.format("Asking for invoices since %s", getLastPullDate()));
            filter.setUpdatedFrom(getLastPullDate());
        }

        PagedList<InvoiceModel> data = api.listInvoices(filter);
        invoiceSync.syncAll(data.getItems());

        // Pages 2 through data.getPageCount() of the first response reuse the same filter, so the
        // folder and updatedFrom carry over.
        int pages = data.getPageCount();
        if (pages > 1) {
            for (int i = 2; i <= pages; i++) {
                filter.setPage(i);
                PagedList<InvoiceModel> pageData = api.listInvoices(filter);
                invoiceSync.syncAll(pageData.getItems());
            }
        }
    }
}
