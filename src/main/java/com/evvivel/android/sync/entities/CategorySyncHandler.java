/*
 * Mirrors categories between the server and the local category table in both directions, using the
 * api and resolver fields inherited from EntitySyncHandler. fetchAll feeds every page of the
 * category listing into one CategorySync. pushLocalChanges builds a RelationalCursorMapper that
 * turns category rows into CategoryFields, wraps it in a MethodCursorHandler bound by reflection
 * to the create, update and delete API calls, and hands that handler to a ChangePusher. Neither
 * method keeps state between calls; each builds its request, sync and handler objects afresh.
 */
package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.CursorHandler;
import com.evvivel.android.sync.MethodCursorHandler;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.CategoryModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.PagedRequest;
import com.evvivel.client.request.CategoryFields;
import com.evvivel.client.response.ApiException;
import com.squareup.otto.Bus;

/**
 * Fetches categories page by page into the local table and pushes local category changes back,
 * using hard delete.
 */
public class CategorySyncHandler extends EntitySyncHandler {
  private static final String TAG = FreshLog.tagFor(CategorySyncHandler.class);

  public CategorySyncHandler(EvviVelApi api, Context context, SyncResult syncResult, Bus eventBus) {
    super(api, context, syncResult, eventBus);
  }
  
  @Override
  protected EvvivelContract.EntityDescription getEntityDescription() {
    return EvvivelContract.Category.ENTITY;
  }

  @Override
  protected boolean fetchAll() throws ApiException {
    // Paging starts at page 1 with 100 categories per request, and the same request object is
    // reused, so only the page number changes later.
    PagedRequest request = new PagedRequest();
    request.setPage(1);
    request.setPerPage(100);
    PagedList<CategoryModel> result = api.listCategory(request);
    // A single CategorySync receives every page, and commit runs once after the last request.
    CategorySync sync = new CategorySync(resolver);
    sync.syncAll(result.getItems());

    // The page count comes from the first response only: a count of 3 makes the loop request pages
    // 2 and 3, while a count of 0 or 1 skips the loop.
    int page = result.getPageCount();
    if (page > 1) {
      for (int i = 2; i <= page; ++i) {
        request.setPage(i);
        result = api.listCategory(request);
        sync.syncAll(result.getItems());
      }
    }
    sync.commit();
    // An ApiException from any page propagates before commit, so nothing is committed for that
    // pull.
    return true;
  }

  @Override
  protected boolean pushLocalChanges() throws ApiException {
    // The mapper reads CategoryColumns from a cursor row into CategoryFields, and the resolver is
    // set so it can look up related rows.
    RelationalCursorMapper<CategoryFields> mapper = new RelationalCursorMapper<CategoryFields>(CategoryFields.class, EvvivelContract.CategoryColumns.class);
    mapper.setContentResolver(resolver);
    // parent_id is resolved against the category_id column of the category table itself.
    mapper.addRelation(new RelationalCursorMapper.RelationSpec("parent_id", EvvivelContract.Category.CONTENT_URI, "category_id"));
    CursorHandler cursorHandler = new MethodCursorHandler(api, mapper);
    ((MethodCursorHandler) cursorHandler).setIdColumn("category_id");
    // The methods are resolved by reflection on the api's runtime class with exact parameter
    // types: fields only for create, an int plus fields for update, and an int only for delete. If
    // any lookup fails, the error is logged and the push returns false before anything is sent.
    try {
      ((MethodCursorHandler) cursorHandler).setInsertMethod(api.getClass().getMethod("createCategory", CategoryFields.class));
      ((MethodCursorHandler) cursorHandler).setUpdateMethod(api.getClass().getMethod("updateCategory", int.class, CategoryFields.class));
      ((MethodCursorHandler) cursorHandler).setDeleteMethod(api.getClass().getMethod("deleteCategory", int.class));
    } catch (NoSuchMethodException ex) {
      FreshLog.logError(TAG, "Incorrect method for category API");
      return false;
    }
    ChangePusher changePusher = new ChangePusher(resolver, cursorHandler);
    // A successfully pushed delete removes the local row instead of only clearing its flags.
    changePusher.setHardDelete(true);
    // The pusher uses the same id column as the handler and the category content URI as its base.
    changePusher.setBaseUri(EvvivelContract.Category.CONTENT_URI);
    changePusher.setIdColumn("category_id");
    changePusher.pushChanges();
    return true;
  }
}
