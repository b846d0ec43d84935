/*
 * Syncs staff members both ways. Every page is pulled, newest first, through one StaffSync, which
 * commits once after the last page. For the push, each changed row is mapped to StaffFields and
 * sent through the updateStaffMember API method, which is looked up by reflection; only an update
 * method is set.
 */
package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.MethodCursorHandler;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.StaffModel;
import com.evvivel.client.request.StaffFields;
import com.evvivel.client.request.OrderedPagedRequest;
import com.evvivel.client.response.ApiException;

import java.util.HashMap;
import java.util.Map;

import com.squareup.otto.Bus;

public class StaffSyncHandler extends EntitySyncHandler {

    public StaffSyncHandler(EvviVelApi api, Context context, SyncResult result, Bus eventBus) {
        super(api, context, result, eventBus);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.Staff.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {
        BaseSync<StaffModel> sync = new StaffSync(resolver);

        OrderedPagedRequest params = new OrderedPagedRequest();
        params.setPerPage(100);
        params.setOrder("desc");
        params.setPage(1);

        // The page count comes from this first response, and page 1's items are synced before any
        // other page is requested.
        PagedList<StaffModel> result = api.listStaffMembers(params);
        int pages = result.getPageCount();
        sync.syncAll(result.getItems());
        // When the count is 1 or less, no further request is made; otherwise pages run from 2 to
        // the count.
        if (pages > 1) {
            for (int i = 2; i <= pages; i++) {
                params.setPage(i);
                sync.syncAll(api.listStaffMembers(params).getItems());
            }
        }

        // Commit runs once, after every page has gone through syncAll.
        sync.commit();
        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {
        // Staff members are made on the server; a name or email changed here (CompanyInfoActivity)
        // is sent as an update. The sign-up and login counts are the server's own and not sent.
        RelationalCursorMapper<StaffFields> mapper = new RelationalCursorMapper<>(StaffFields.class, EvvivelContract.StaffColumns.class);
        Map<String, String> aliases = new HashMap<String, String>();
        aliases.put("signup_date", null);
        aliases.put("last_login", null);
        aliases.put("number_of_logins", null);
        mapper.setColumnAliases(aliases);
        // staff_id is dropped from the mapped fields; the id travels only as the int argument of
        // updateStaffMember.
        mapper.setColumnToRemove("staff_id");

        MethodCursorHandler handler = new MethodCursorHandler(api, mapper);
        handler.setIdColumn("staff_id");
        // A missing or re-signed API method becomes an unchecked exception and aborts this push.
        try {
            handler.setUpdateMethod(api.getClass().getMethod("updateStaffMember", int.class, StaffFields.class));
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Unlike the other handlers, hard delete is not set on this pusher.
        ChangePusher pusher = new ChangePusher(resolver, handler);
        pusher.setBaseUri(EvvivelContract.Staff.CONTENT_URI);
        pusher.setIdColumn("staff_id");
        pusher.pushChanges();
        return true;
    }
}
