/*
 * ContentObserver registered by ServerIdLookup. Each change re-queries the row, and once the
 * server ID is non-null the observer unregisters itself and passes the ID to the lookup's
 * listener.
 */
package com.evvivel.android.util;

import android.database.ContentObserver;
import android.os.Handler;

class ServerIdObserver extends ContentObserver {
    final ServerIdLookup owner;

    ServerIdObserver(ServerIdLookup owner, Handler h) {
        super(h);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        Integer serverId = owner.queryServerId();
        if (serverId != null) {
            // Unregistering before the callback stops later row changes from delivering the ID
            // again.
            owner.context.getContentResolver().unregisterContentObserver(owner.observer);
            owner.listener.onServerId(serverId);
        }
    }
}
