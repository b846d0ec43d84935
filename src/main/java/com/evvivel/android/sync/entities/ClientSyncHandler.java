/*
 * Syncs client records between the local provider and the remote API. fetchAll pulls clients
 * folder by folder, page by page, into one ClientSync writer that is committed once after every
 * folder is read. pushLocalChanges builds a MethodCursorHandler bound by reflection to the API's
 * createClient, updateClient and deleteClient methods and runs a soft-delete ChangePusher over the
 * client table. Pull tracking is switched on in the constructor.
 */
package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.CursorHandler;
import com.evvivel.android.sync.MethodCursorHandler;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.ClientModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.PagedUpdatedFilter;
import com.evvivel.client.request.ClientFields;
import com.evvivel.client.response.ApiException;
import com.squareup.otto.Bus;

public class ClientSyncHandler extends EntitySyncHandler {
  private static final String TAG = FreshLog.tagFor(ClientSyncHandler.class);
  /**
   * Created anew at the start of each fetchAll and used by fetchClients, so fetchClients only
   * works inside a fetchAll call.
   */
  private ClientSync clientWriter;

  public ClientSyncHandler(EvviVelApi api, Context context, SyncResult syncResult, Bus eventBus) {
    super(api, context, syncResult, eventBus);
    setTrackPull(true);
  }

  @Override
  protected EvvivelContract.EntityDescription getEntityDescription() {
    return EvvivelContract.Client.ENTITY;
  }

  @Override
  protected boolean fetchAll() throws ApiException {
    clientWriter = new ClientSync(resolver);
    // The writer deletes local rows missing from the pull only when pull tracking is off.
    clientWriter.setDeleteMissing(!isTrackPull());
    String[] folders = c.e.a.b_2.a;
    for (String folder : folders) {
      fetchClients(folder);
    }
    // One commit after all folders, so rows from every folder are written together.
    clientWriter.commit();
    return true;
  }

  @Override
  protected boolean pushLocalChanges() throws ApiException {
    ClientWithContactsSync mapper = new ClientWithContactsSync(resolver);

    CursorHandler cursorHandler = new MethodCursorHandler(api, mapper);
    ((MethodCursorHandler) cursorHandler).setIdColumn("client_id");
    // If any of the three methods cannot be found, nothing is pushed and false is returned.
    try {
      ((MethodCursorHandler) cursorHandler).setInsertMethod(api.getClass().getMethod("createClient",
          ClientFields.class));
      ((MethodCursorHandler) cursorHandler).setUpdateMethod(api.getClass().getMethod("updateClient",
          int.class, ClientFields.class));
      ((MethodCursorHandler) cursorHandler).setDeleteMethod(api.getClass().getMethod(
          "deleteClient", int.class));
    } catch (NoSuchMethodException ex) {
      FreshLog.logError(TAG, "Incorrect method for client API");
      return false;
    }
    ChangePusher changePusher = new ChangePusher(resolver, cursorHandler);
    // Soft delete: a row created and deleted locally is sent as CREATE_DELETE, and a deleted row
    // stays locally with its flags cleared.
    changePusher.setHardDelete(false);
    changePusher.setBaseUri(EvvivelContract.Client.CONTENT_URI);
    changePusher.setIdColumn("client_id");
    changePusher.pushChanges();
    return true;
  }

  /**
   * The first request both brings page 1 and tells the page count; pages 2 to pageCount follow.
   * With a page count of 3 the loop runs for i=1 and i=2 and asks for pages 2 and 3. A null page
   * is skipped without ending the loop. Without a last pull date no updated-from filter is set, so
   * every client in the folder is listed.
   */
  private void fetchClients(String folder) throws ApiException {
    PagedUpdatedFilter request = new PagedUpdatedFilter();
    request.setFolder(folder);
    request.setPerPage(100);
    request.setPage(1);
    if (getLastPullDate() != null) {
      request.setUpdatedFrom(getLastPullDate());
    }
    PagedList<ClientModel> result = api.listClient(request);
    if (result != null) {
      int page = result.getPageCount();

      clientWriter.syncAll(result.getItems());
      for (int i = 1; i < page; ++i) {
        request.setPage(i + 1);
        result = api.listClient(request);
        if (result != null) {
          clientWriter.syncAll(result.getItems());
        }
      }
    }
  }
}
