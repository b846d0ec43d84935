/*
 * Hosts the sync adapter for the system. onCreate builds one SyncAdapter per process under a
 * static lock, and onBind returns its binder. The adapter is created with the application context
 * and autoInitialize false. Because it is held statically, it outlives onDestroy and is reused by
 * later service instances.
 */
package com.evvivel.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evvivel.android.util.FreshLog;

public class SyncService extends Service {

    private static final String logTag = FreshLog.tagFor(SyncService.class);
    private static final Object syncLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        FreshLog.logInfo(logTag, "SyncAdapter binding...");
        // Relies on onCreate having run first, which Android guarantees before binding.
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        //retrieve Global Application context
        synchronized (syncLock) {
            if (syncAdapter == null) {
                FreshLog.logInfo(logTag, "Creating SyncAdapter");
                syncAdapter = new SyncAdapter(getApplicationContext(), false);
            }
        }
    }

    @Override
    public void onDestroy() {
        FreshLog.logInfo(logTag, "SyncService being destroyed");
        super.onDestroy();
    }
}
