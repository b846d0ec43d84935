/*
 * Syncs the item catalogue. fetchAll pulls each folder's items, 100 per page, into a BaseSync
 * keyed by item_id and commits once. pushLocalChanges maps changed rows to ItemFields and sends
 * them through a ChangePusher, using createItem, updateItem and deleteItem looked up by
 * reflection. trackPull stays off, so getLastPullDate() is null and every pull is a full one.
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
import com.evvivel.client.models.ItemModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.ItemFields;
import com.evvivel.client.request.PagedFolderFilter;
import com.squareup.otto.Bus;

public class ItemSyncHandler extends EntitySyncHandler {

    private static final String TAG = FreshLog.tagFor(ItemSyncHandler.class);

    /**
     * Package-private and replaced on each fetchAll(). syncFolder writes into it, so fetchAll must
     * create it first.
     */
    BaseSync<ItemModel> itemSync;

    public ItemSyncHandler(EvviVelApi api, Context context, SyncResult syncResult, Bus eventBus) {
        super(api, context, syncResult, eventBus);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.Item.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {
        itemSync = new BaseSync<ItemModel>(resolver, EvvivelContract.Item.CONTENT_URI, "item_id");
        // Both tax slots refer to tax_id in the Tax table, so two different columns resolve
        // through one target.
        itemSync.mapForeignKey("tax1_id", EvvivelContract.Tax.CONTENT_URI, "tax_id");
        itemSync.mapForeignKey("tax2_id", EvvivelContract.Tax.CONTENT_URI, "tax_id");
        // Set false even though no updatedFrom filter is sent for items.
        itemSync.setDeleteMissing(false);

        // Any ApiException leaves the loop before commit() runs.
        for (String folder : c.e.a.b_2.a) {
            syncFolder(folder);
        }

        itemSync.commit();
        return true;
    }

    /**
     * Builds ItemFields objects straight from ItemColumns and resolves tax1_id and tax2_id
     * through the tax table before calling createItem or updateItem.
     */
    @Override
    protected boolean pushLocalChanges() throws ApiException {
        // create the cursor mapper to use to generate request objects from uris in the cursor
        RelationalCursorMapper<ItemFields> cursorMapper =
                new RelationalCursorMapper<ItemFields>(ItemFields.class,
                        EvvivelContract.ItemColumns.class);

        // The resolver is handed over before relations are added. The two relation specs mirror
        // the foreign keys set up for pulling.
        cursorMapper.setContentResolver(resolver);
        cursorMapper.addRelation(
                new RelationalCursorMapper.RelationSpec("tax1_id", EvvivelContract.Tax.CONTENT_URI, "tax_id"));
        cursorMapper.addRelation(
                new RelationalCursorMapper.RelationSpec("tax2_id", EvvivelContract.Tax.CONTENT_URI, "tax_id"));

        // use a MethodCursorHandler to build the requests and deal with response objects
        MethodCursorHandler handler = new MethodCursorHandler(api, cursorMapper);
        handler.setIdColumn("item_id");
        // Exact parameter types matter: updateItem must take an int and ItemFields. A failed
        // lookup logs and returns false, so push() reports a failed push without sending anything.
        try {
            handler.setInsertMethod(api.getClass().getMethod("createItem", ItemFields.class));
            handler.setUpdateMethod(api.getClass().getMethod("updateItem", int.class, ItemFields.class));
            handler.setDeleteMethod(api.getClass().getMethod("deleteItem", int.class));
        } catch (NoSuchMethodException exception) {
            FreshLog.logError(TAG, "Incorrect method for item API");
            return false;
        }

        // set up the change pusher
        ChangePusher changePusher = new ChangePusher(resolver, handler);
        // Deletes here are not hard, unlike the payment handler, which turns hard delete on.
        changePusher.setHardDelete(false);
        changePusher.setBaseUri(EvvivelContract.Item.CONTENT_URI);
        changePusher.setIdColumn("item_id");

        // and finally, push the changes
        changePusher.pushChanges();

        return true;
    }

    private void syncFolder(String folder) throws ApiException {

        PagedFolderFilter filter = new PagedFolderFilter();
        filter.setPage(1);
        filter.setPerPage(100);
        filter.setFolder(folder);

        // This only applies when trackPull is enabled, and ItemSyncHandler does not enable it.
        if (getLastPullDate() != null) {
            FreshLog.logVerbose(TAG,
                    String.format("Asking for items since %s", getLastPullDate()));
            filter.setUpdatedFrom(getLastPullDate());
        }

        PagedList<ItemModel> data = api.listItem(filter);
        itemSync.syncAll(data.getItems());

        // Pages 2 through data.getPageCount() of the first response reuse the same filter object.
        int pages = data.getPageCount();
        // For a page count of 4, pages 2, 3 and 4 follow; a count of 1 makes only one request.
        if (pages > 1) {
            for (int i = 2; i <= pages; i++) {
                filter.setPage(i);
                PagedList<ItemModel> pageData = api.listItem(filter);
                itemSync.syncAll(pageData.getItems());
            }
        }
    }
}
