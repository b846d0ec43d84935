/*
 * Matches gateways by name. The constructor opens a cursor over all gateway rows and stores each
 * name's position. A known name gets an update only when autobill_capable or user_id differs from
 * the server model, and an unknown name is inserted. Names never matched during the sync are
 * deleted in deleteStaleEntries. The cursor stays open until close.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.database.Cursor;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.client.models.GatewayModel;

import java.util.HashMap;
import java.util.Map;

public class GatewaySync extends BaseSync<GatewayModel> {
    private final Cursor cursor;
    private final Map<String, Integer> positionByName = new HashMap<String, Integer>();

    public GatewaySync(ContentResolver resolver) {
        super(resolver, EvvivelContract.Gateway.CONTENT_URI, null);
        cursor = resolver.query(EvvivelContract.Gateway.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            positionByName.put(DbUtils.getString(cursor, "name"), cursor.getPosition());
        }
    }

    @Override
    protected void upsertModel(GatewayModel gateway) {
        String name = gateway.getName();
        if (positionByName.containsKey(name)) {
            cursor.moveToPosition(positionByName.get(name));
            int idx = DbUtils.getInt(cursor, "_id");
            boolean autoBillCapable = DbUtils.getBoolean(cursor, "autobill_capable", false);
            // An autobill_capable difference always forces an update, without checking user_id.
            if (autoBillCapable != gateway.isAutobillCapable()) {
                // force full update
                addUpdateOperation(idx, gateway);
            } else {
                String userId = DbUtils.getString(cursor, "user_id");
                // This comparison handles null: a local null with a server value "x" updates, a
                // local "x" with a server null also updates because equals(null) is false, and two
                // nulls do not.
                if (userId == null) {
                    if (gateway.getUserId() != null) {
                        // if one user id is null and the other isnt, update
                        addUpdateOperation(idx, gateway);
                    }
                } else if (!userId.equals(gateway.getUserId())) {
                    addUpdateOperation(idx, gateway);
                }
            }
            // remove this position from the map to ensure that
            // it is not deleted in `deleteStaleEntries`.
            positionByName.remove(name);
        } else {
            addInsertOperation(gateway);
        }
    }

    @Override
    public void close() {
        super.close();
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void deleteStaleEntries() {
        // Only names no server gateway matched are still left here.
        for (String name : positionByName.keySet()) {
            cursor.moveToPosition(positionByName.get(name));
            addDeleteOperation(DbUtils.getInt(cursor, "_id"));
        }
    }
}
