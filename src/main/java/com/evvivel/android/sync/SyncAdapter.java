/*
 * Runs sync requests through SyncManager, throttled by timestamps kept in default
 * SharedPreferences. A normal sync runs at most every three hours unless the request is manual. A
 * full sync runs when the bundle asks for "full", or when Wi-Fi, charging and a day since the last
 * full sync all hold. During a run the adapter is registered on the shared Otto bus, so its
 * producers report the current state, and setSyncing posts changes. onSyncCanceled and the end of
 * onPerformSync synchronize on the adapter. Timestamps are stored only after a run that neither
 * failed nor was cancelled.
 */
package com.evvivel.android.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.state.BusHolder;
import app.state.SyncInProgressEvent;
import app.state.SyncStateEvent;
import com.squareup.otto.Produce;

import com.evvivel.android.util.FreshLog;

import java.util.Date;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String logTag = FreshLog.tagFor(SyncAdapter.class);

    private boolean syncing;
    private boolean cancelled;
    private SyncManager worker;
    private boolean subscribed;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // Replaces the process-wide default handler. SyncExceptionHandler captures the previous
        // handler when it is constructed and forwards to it.
        Thread.setDefaultUncaughtExceptionHandler(new SyncExceptionHandler(this));
    }

    private boolean isPluggedIn() {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything. Wireless charging counts as not plugged in.
        Intent batteryStatus = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }

    private boolean isWifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    private void updateLastFullSyncDate() {
        // commit writes synchronously, storing milliseconds since the epoch.
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putLong("last_full_sync_date", new Date().getTime())
                .commit();
    }

    private void updateLastSyncDate() {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putLong("last_sync_date", new Date().getTime())
                .commit();
    }

    private boolean shouldRunFullSync() {
        if (!isWifiConnected() || !isPluggedIn()) {
            return false;
        }
        long lastFullSync = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("last_full_sync_date", 0);
        // A missing preference defaults to 0, which makes the elapsed time huge. A first full sync
        // is therefore due as soon as Wi-Fi and power allow; the threshold is 86400 seconds.
        long timeSinceLastFullSync = (new Date().getTime() - lastFullSync) / 1000;
        // full sync at most once every 24 hours
        return timeSinceLastFullSync > 60 * 60 * 24;
    }

    private boolean shouldRunSync() {
        long lastSync = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("last_sync_date", 0);
        // The threshold is 10800 seconds, and a missing timestamp makes the first sync due at
        // once.
        long timeSinceLastSync = (new Date().getTime() - lastSync) / 1000;
        // sync at most once every 3 hours
        return timeSinceLastSync > 60 * 60 * 3;
    }

    public boolean isSyncing() {
        return syncing;
    }

    protected void registerBus() {
        // The flag turns repeated register calls into no-ops and pairs each registration with a
        // single unregister.
        if (!subscribed) {
            BusHolder.getBus().register(this);
            subscribed = true;
        }
    }

    protected void unregisterBus() {
        if (subscribed) {
            BusHolder.getBus().unregister(this);
            subscribed = false;
        }
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // An overlapping request returns without touching any state.
        if (isSyncing()) {
            FreshLog.logVerbose(logTag, "Already syncing...");
        } else {
            FreshLog.logVerbose(logTag, "Sync bundle keys: " + bundle.keySet());
            // flag if the this sync request is forced, usually because of user action
            boolean forced = bundle.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);

            // run a full sync if it was requested or is due
            boolean fullSync = false;
            // fullSync is decided before the throttle check. A non-manual request with "full" set
            // is still skipped if the last sync was under three hours ago.
            if (bundle.getBoolean("full", false) || shouldRunFullSync()) {
                fullSync = true;
            }

            if (!forced && !shouldRunSync()) {
                FreshLog.logVerbose(logTag, "Synced not too long ago!");
                return;
            }

            FreshLog.logVerbose(logTag, String.format("Starting sync (full: %s, forced: %s)", fullSync, forced));
            boolean failed = false;
            // Resets the flag so a cancel from an earlier run does not affect this one.
            cancelled = false;
            setSyncing(true);
            registerBus();

            // A fresh SyncManager is created for each run; onSyncCanceled reaches it through this
            // field to cancel it.
            worker = new SyncManager(getContext());
            worker.setForceFullSync(fullSync);
            try {
                worker.sync(syncResult);
            } catch (SyncManager.SyncException e) {
                FreshLog.logError(logTag, "Sync failed");
                // Both failure paths record one IO exception in syncResult, which the sync
                // framework treats as a soft error.
                syncResult.stats.numIoExceptions += 1;
                failed = true;
            } catch (RuntimeException e) {
                FreshLog.logError(logTag, "Uncaught exception in performSync", e);
                syncResult.stats.numIoExceptions += 1;
                failed = true;
            }
            // Shares the monitor with onSyncCanceled. A run that was cancelled leaves the flags
            // and timestamps alone, because the cancel path has already cleared them.
            synchronized (this) {
                if (!cancelled) {
                    setSyncing(false);
                    unregisterBus();
                    if (!failed) {
                        updateLastSyncDate();
                        if (fullSync) {
                            updateLastFullSyncDate();
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onSyncCanceled() {
        // If no run has ever started, worker is null and only the flag is set. The next
        // onPerformSync then resets it.
        super.onSyncCanceled();
        synchronized (this) {
            cancelled = true;
            if (worker != null) {
                worker.cancel();
                setSyncing(false);
                unregisterBus();
            }
        }
    }

    @Produce
    public SyncInProgressEvent produceSyncInProgress() {
        return new SyncInProgressEvent(syncing);
    }

    @Produce
    public SyncStateEvent produceSyncStatus() {
        return new SyncStateEvent(isSyncing());
    }

    /**
     * A SyncStateEvent goes out only on a real change, so repeated calls send no duplicates.
     */
    public void setSyncing(boolean sync) {
        // Posts to the shared bus whether or not this adapter is registered on it.
        if (syncing != sync) {
            syncing = sync;
            BusHolder.getBus().post(new SyncStateEvent(syncing));
        }
    }
}
