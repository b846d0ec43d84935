package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.StaffModel;
import com.evvivel.client.request.OrderedPagedRequest;
import com.evvivel.client.response.ApiException;

import c.k.a.d_2;

public class StaffSyncHandler extends EntitySyncHandler {

    public StaffSyncHandler(EvviVelApi api, Context context, SyncResult result, d_2 host) {
        super(api, context, result, host);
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

        PagedList<StaffModel> result = api.listStaffMembers(params);
        int pages = result.getPerPage();
        sync.syncAll(result.getItems());
        if (pages > 1) {
            for (int i = 2; i <= pages; i++) {
                params.setPage(i);
                sync.syncAll(api.listStaffMembers(params).getItems());
            }
        }

        sync.commit();
        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {
        // READ ONLY
        return true;
    }
}
