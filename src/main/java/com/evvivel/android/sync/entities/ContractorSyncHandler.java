/*
 * Copies the server's contractor list into the local contractor table through one BaseSync keyed
 * on contractor_id, with task_id linked to the task table. Every call to fetchAll builds its own
 * request and sync, so nothing carries over between pulls.
 */
package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.ContractorModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.PagedOnlyRequest;
import com.evvivel.client.response.ApiException;
import com.squareup.otto.Bus;

/**
 * Contractors are only fetched. pushLocalChanges sends nothing and reports success.
 */
public class ContractorSyncHandler extends EntitySyncHandler {
  private static final String TAG = FreshLog.tagFor(ContractorSyncHandler.class);

  public ContractorSyncHandler(EvviVelApi api, Context context, SyncResult syncResult, Bus eventBus) {
    super(api, context, syncResult, eventBus);
  }
  
  @Override
  protected EvvivelContract.EntityDescription getEntityDescription() {
    return EvvivelContract.Contractor.ENTITY;
  }

  @Override
  protected boolean fetchAll() throws ApiException {
    // The sync writes into the contractor content URI and matches rows by the contractor_id
    // column.
    BaseSync<ContractorModel> model = new BaseSync<ContractorModel>(resolver, EvvivelContract.Contractor.CONTENT_URI, "contractor_id");
    // task_id is mapped as a foreign key into the task_id column of the task table.
    model.mapForeignKey("task_id", EvvivelContract.Task.CONTENT_URI, "task_id");
    // Requests start at page 1 with 100 contractors per page; afterwards only the page number of
    // this object changes.
    PagedOnlyRequest request = new PagedOnlyRequest();
    request.setPage(1);
    request.setPerPage(100);
    PagedList<ContractorModel> result = api.listContractor(request);
    model.syncAll(result.getItems());

    // The first response's page count bounds the loop: a count of 4 requests pages 2, 3 and 4, and
    // a count of 0 or 1 requests nothing more.
    int page = result.getPageCount();
    if (page > 1) {
      for (int i = 2; i <= page; ++i) {
        request.setPage(i);
        result = api.listContractor(request);
        model.syncAll(result.getItems());
      }
    }
    // commit runs once, after every page has been passed to syncAll.
    model.commit();
    return true;
  }

  @Override
  protected boolean pushLocalChanges() throws ApiException {
    // Returns true without touching the resolver or the API.
    return true;
  }
}
