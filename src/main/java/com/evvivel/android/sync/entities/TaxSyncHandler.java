/*
 * Syncs tax definitions in both directions. fetchAll asks for taxes 100 per page in ascending
 * order, passes each page to a plain BaseSync keyed on tax_id and commits once after the last
 * page. pushLocalChanges builds a mapper from local tax rows to TaxFields that is told to remove
 * tax_id. A ChangePusher then sends changes through the reflected createTax, updateTax and
 * deleteTax methods.
 */
package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.MethodCursorHandler;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.TaxModel;
import com.evvivel.client.request.OrderedPagedQuery;
import com.evvivel.client.request.TaxFields;
import com.evvivel.client.response.ApiException;

import com.squareup.otto.Bus;

public class TaxSyncHandler extends EntitySyncHandler {

    public TaxSyncHandler(EvviVelApi api, Context context, SyncResult result, Bus eventBus) {
        super(api, context, result, eventBus);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.Tax.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {
        OrderedPagedQuery query = new OrderedPagedQuery();
        query.setPerPage(100);
        // The order is set once on the shared query, so every page is requested in the same
        // ascending order.
        query.setOrder("asc");
        query.setPage(1);

        PagedList<TaxModel> list = api.listTaxes(query);
        // BaseSync is used directly with the tax URI and tax_id, without a custom writer.
        BaseSync sync = new BaseSync<TaxModel>(resolver, EvvivelContract.Tax.CONTENT_URI, "tax_id");
        sync.syncAll(list.getItems());

        int pages = list.getPageCount();
        // With a page count of 4, the loop fetches pages 2, 3 and 4; a count of 0 or 1 skips it.
        if(pages > 1){
            for(int i = 2; i <= pages; i++){
                query.setPage(i);
                sync.syncAll(api.listTaxes(query).getItems());
            }
        }

        sync.commit();

        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {
        RelationalCursorMapper mapper = new RelationalCursorMapper<>(TaxFields.class, EvvivelContract.TaxColumns.class);
        mapper.setColumnToRemove("tax_id");

        MethodCursorHandler handler = new MethodCursorHandler(api, mapper);
        handler.setIdColumn("tax_id");

        try {
            handler.setInsertMethod(api.getClass().getMethod("createTax", TaxFields.class));
            handler.setUpdateMethod(api.getClass().getMethod("updateTax", int.class, TaxFields.class));
            handler.setDeleteMethod(api.getClass().getMethod("deleteTax", int.class));
        } catch (NoSuchMethodException e) {
            // A missing API method is rethrown unchecked rather than logged.
            throw new RuntimeException(e);
        }

        ChangePusher pusher = new ChangePusher(resolver, handler);
        pusher.setHardDelete(true);
        pusher.setBaseUri(EvvivelContract.Tax.CONTENT_URI);
        pusher.setIdColumn("tax_id");
        pusher.pushChanges();

        return true;
    }
}
