/*
 * fetchAll builds a BaseSync keyed by payment_id, with client_id and invoice_id tied to the Client
 * and Invoice tables. It pages through listPayment at 100 per page and commits once, sending no
 * folder or updatedFrom filter. pushLocalChanges configures a PaymentCursorMapper with column
 * aliases and the same two relations. It binds only createPayment to a MethodCursorHandler and
 * lets a ChangePusher send the changes.
 */
package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.MethodCursorHandler;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.PaymentModel;
import com.evvivel.client.request.PaymentFields;
import com.evvivel.client.request.InvoicePagedRequest;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.Map;

/**
 * Payments are pulled in full on every sync, and only new payments are pushed. No update or
 * delete method is bound, and deletes are hard.
 */
public class PaymentSyncHandler extends EntitySyncHandler {

    private static final String TAG = FreshLog.tagFor(PaymentSyncHandler.class);

    public PaymentSyncHandler(EvviVelApi api, Context context, SyncResult syncResult,
                       Bus eventBus) {
        super(api, context, syncResult, eventBus);

    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.Payment.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {

        // A new sync object is built for each pull, so nothing carries over between pulls.
        BaseSync<PaymentModel> sync = new BaseSync<PaymentModel>(resolver,
                EvvivelContract.Payment.CONTENT_URI, "payment_id");
        sync.mapForeignKey("client_id", EvvivelContract.Client.CONTENT_URI, "client_id");
        sync.mapForeignKey("invoice_id", EvvivelContract.Invoice.CONTENT_URI, "invoice_id");

        InvoicePagedRequest request = new InvoicePagedRequest();
        request.setPage(1);
        request.setPerPage(100);
        // The page count comes from this first response only.
        PagedList<PaymentModel> data = api.listPayment(request);
        sync.syncAll(data.getItems());

        int pages = data.getPageCount();
        if (pages > 1) {
            for (int i = 2; i <= pages; i++) {
                request.setPage(i);
                // data is reassigned for each page, but the loop bound was read into pages
                // beforehand, so later responses cannot change how many pages are fetched.
                data = api.listPayment(request);
                sync.syncAll(data.getItems());
            }
        }

        // An ApiException thrown by any page call skips commit() and reaches pull() in the base
        // class.
        sync.commit();

        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {

        // create the cursor mapper to use to generate request objects from uris in the cursor
        RelationalCursorMapper<PaymentFields> cursorMapper = new PaymentCursorMapper(resolver);
        // Each of these three columns gets a null alias in the map handed to the mapper.
        Map<String, String> aliases = new HashMap<String, String>();
        aliases.put("updated", null);
        aliases.put("from_credit", null);
        aliases.put("client_id", null);

        cursorMapper.setColumnAliases(aliases);
        cursorMapper.addRelation(
                new RelationalCursorMapper.RelationSpec("client_id",
                        EvvivelContract.Client.CONTENT_URI, "client_id"));
        cursorMapper.addRelation(
                new RelationalCursorMapper.RelationSpec("invoice_id",
                        EvvivelContract.Invoice.CONTENT_URI, "invoice_id"));

        // use a MethodCursorHandler to build the requests and deal with response objects
        MethodCursorHandler handler = new MethodCursorHandler(api, cursorMapper);
        // payment_id is the id column for both the handler and the ChangePusher.
        handler.setIdColumn("payment_id");
        try {
            // Only the insert method is looked up. A missing createPayment returns false, which
            // push() logs as a failed push.
            handler.setInsertMethod(api.getClass().getMethod("createPayment", PaymentFields.class));
        } catch (NoSuchMethodException exception) {
            FreshLog.logError(TAG, "Incorrect method for payment API");
            return false;
        }

        // set up the change pusher
        ChangePusher changePusher = new ChangePusher(resolver, handler);
        changePusher.setHardDelete(true);
        changePusher.setBaseUri(EvvivelContract.Payment.CONTENT_URI);
        changePusher.setIdColumn("payment_id");

        // and finally, push the changes
        changePusher.pushChanges();

        return true;
    }
}
