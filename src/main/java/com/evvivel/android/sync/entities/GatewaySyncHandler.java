/*
 * Pulls payment gateways read-only. One request, with fbpay enabled and 100 per page, is paged
 * through into a GatewaySync that is committed once, and pushing does nothing.
 */
package com.evvivel.android.sync.entities;

import android.content.Context;
import android.content.SyncResult;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.models.GatewayModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.PagedFbPayRequest;
import com.squareup.otto.Bus;

public class GatewaySyncHandler extends EntitySyncHandler {

    public GatewaySyncHandler(EvviVelApi api, Context context, SyncResult syncResult, Bus eventBus) {
        super(api, context, syncResult, eventBus);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.Gateway.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {

        PagedFbPayRequest request = new PagedFbPayRequest();
        request.setPage(1);
        request.setPerPage(100);
        // enableFbpay is set before the first call, and the same request object is reused for the
        // later pages.
        request.enableFbpay();
        PagedList<GatewayModel> data = api.listGateway(request);

        BaseSync<GatewayModel> sync = new GatewaySync(resolver);
        sync.syncAll(data.getItems());

        // Further pages run from 2 up to data.getPageCount() of the first response, and commit()
        // follows them all.
        int pages = data.getPageCount();
        // With a page count of 3, pages 2 and 3 are fetched; a count of 1 or 0 skips the loop.
        if (pages > 1) {
            for (int i = 2; i <= pages; i++) {
                request.setPage(i);
                PagedList<GatewayModel> pageData = api.listGateway(request);
                sync.syncAll(pageData.getItems());
            }
        }

        sync.commit();

        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {
        // gateways are read only, nothing to push
        return true;
    }
}
