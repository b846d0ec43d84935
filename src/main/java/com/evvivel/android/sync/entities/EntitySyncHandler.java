/*
 * Base for per-table sync jobs run as a Callable. call() either pushes local changes or pulls
 * server data, chosen by pushOnly, and delegates to the subclass's fetchAll() or
 * pushLocalChanges(), turning their exceptions into a boolean result. Around that it keeps a
 * per-table permission flag in PermissionStore. When trackPull is set, it also keeps a per-table
 * timestamp in default SharedPreferences: the timestamp is read before a pull, exposed as
 * getLastPullDate(), and written after a successful pull. Subclasses also get row helpers that
 * update, insert and reset transaction flags through the shared ContentResolver, and should call
 * setPushOnly and setTrackPull before call().
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.evvivel.android.global.PermissionStore;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.RelatedUri;
import com.evvivel.android.sync.SyncError;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;
import com.squareup.otto.Bus;

import java.util.Date;
import java.util.concurrent.Callable;

public abstract class EntitySyncHandler implements Callable<Boolean> {

    private static final String TAG = FreshLog.tagFor(EntitySyncHandler.class);

    protected EvviVelApi api;
    protected Context context;
    protected ContentResolver resolver;
    protected SyncResult syncResult;
    protected Bus eventBus;
    /**
     * Selects the branch in call(): true runs only push(), false runs only pull().
     */
    protected boolean pushOnly;
    /**
     * When true, call() loads the stored pull timestamp before pulling and stores a new one
     * afterwards; subclasses read it through getLastPullDate() to ask only for newer records.
     */
    private boolean trackPull;
    private PermissionStore permissionStore;
    /**
     * Set only by push() when pushLocalChanges throws RelatedUri. Once set on this object it stays
     * set and keeps call() from recording a pull timestamp.
     */
    private boolean syncErrorOccurred;
    /**
     * Null unless trackPull is set and a nonzero timestamp was stored; it is assigned in call()
     * before pull() runs.
     */
    private Date lastPullDate;

    public EntitySyncHandler(EvviVelApi api, Context context, SyncResult syncResult,
                             Bus eventBus) {
        this.api = api;
        this.context = context;
        resolver = context.getContentResolver();
        this.syncResult = syncResult;
        this.eventBus = eventBus;
        permissionStore = new PermissionStore(this.context);
    }

    protected abstract EvvivelContract.EntityDescription getEntityDescription();

    protected abstract boolean fetchAll() throws ApiException;

    protected abstract boolean pushLocalChanges() throws ApiException;

    private void updatePermission(boolean granted) {
        FreshLog.logVerbose("Setting permission on " + tableName() + " to " + granted);
        permissionStore.setPermission(tableName(), granted);
    }

    private Date readLastPullDate() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is the table name plus "_pull_success_timestamp", the same key
        // setLastPullTimestamp writes. The default 0 marks no earlier successful pull and yields
        // null.
        long milis = preferences.getLong(tableName() + "_pull_success_timestamp", 0);

        return milis == 0 ? null : DateUtils.toDate(milis);
    }

    private Date queryLastUpdated() {
        Uri uri = getEntityDescription().getContentUri();
        String[] projection = new String[]{"updated"};
        // The LIMIT is appended to the sort order, so the query returns only the row with the
        // largest updated value.
        String sortOrder = "updated DESC LIMIT 1";
        Cursor cursor = resolver.query(uri, projection, null, null, sortOrder);
        long timestamp;
        try {
            if (cursor.moveToFirst()) {
                int updatedColumn = cursor.getColumnIndex("updated");
                timestamp = cursor.getLong(updatedColumn);
            } else {
                // An empty table gives timestamp 0, which is still converted and returned as a
                // Date rather than null.
                timestamp = 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Date(DateUtils.toMillis(timestamp));
    }

    private boolean isPermitted() {
        return permissionStore.hasPermission(tableName());
    }

    private boolean pull() {
        boolean success;
        long startTime = System.currentTimeMillis();
        try {
            success = fetchAll();
        } catch (ApiException exception) {
            // check for permissions
            if (exception.getErrorCode() == 30010) {
                // Error code 30010 is handled as a refused permission: the table is flagged
                // unpermitted and the pull reports success. call() therefore marks the pull status
                // true, and later push() calls skip this table.
                updatePermission(false);
                return true;
            }
            // Any other API error is saved as a SyncError row and the pull fails.
            new SyncError(exception).save(resolver);
            return false;
        } catch (Exception exception) {
            FreshLog.logError(TAG, String.format("%s pull failed with exception.", tableName()), exception);
            return false;
        }

        if (success) {
            // A successful pull restores the permission flag, so a table refused earlier is pushed
            // again. The duration is logged in whole seconds by integer division, e.g. 2500 ms
            // logs as 2s.
            updatePermission(true);
            long duration = System.currentTimeMillis() - startTime;
            FreshLog.logVerbose(TAG, String.format("%s pull succeeded in %ds.", tableName(), duration / 1000));
        } else {
            FreshLog.logVerbose(TAG, String.format("%s pull failed.", tableName()));
        }

        return success;
    }

    private boolean push() {

        // Returning true here means a refused table counts as a successful push rather than a
        // failure.
        if (!isPermitted()) {
            FreshLog.logVerbose(TAG, String.format("%s push skipped because of permission", tableName()));
            return true;
        }

        boolean success;
        long startTime = System.currentTimeMillis();
        try {
            success = pushLocalChanges();
        } catch (RelatedUri exception) {
            // RelatedUri is saved as a SyncError and flagged, but the push still counts as
            // successful; any other exception fails it.
            new SyncError(exception).save(resolver);
            syncErrorOccurred = true;
            return true;
        } catch (Exception exception) {
            FreshLog.logError(TAG, String.format("%s push failed with exception.", tableName()), exception);
            return false;
        }

        if (success) {
            updatePermission(true);
            long duration = System.currentTimeMillis() - startTime;
            FreshLog.logVerbose(TAG, String.format("%s push succeeded in %ds.", tableName(), duration / 1000));
        } else {
            FreshLog.logVerbose(TAG, String.format("%s push failed.", tableName()));
        }

        return success;
    }

    public void setPushOnly(boolean pushOnly) {
        this.pushOnly = pushOnly;
    }

    protected String tableName() {
        return getEntityDescription().getTable();
    }

    protected Date getLastPullDate() {
        return lastPullDate;
    }

    public boolean isTrackPull() {
        return trackPull;
    }

    private void setLastPullTimestamp(Date date) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Stores the Date as epoch seconds under the same key readLastPullDate reads; commit()
        // writes synchronously before call() returns.
        editor.putLong(tableName() + "_pull_success_timestamp", DateUtils.toEpochSeconds(date));
        editor.commit();
    }

    private void setPullStatus(boolean isSuccess) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(tableName() + "_pull_status", isSuccess);
        editor.commit();
    }

    public void setTrackPull(boolean trackPull) {
        this.trackPull = trackPull;
    }

    @Override
    public Boolean call() {

        boolean success;
        if (pushOnly) {
            FreshLog.logVerbose(TAG, String.format("%s push only", tableName()));
            success = push();
        } else {
            FreshLog.logVerbose(TAG, String.format("%s pull only", tableName()));
            // Cleared before pulling and set again only after success, so a failed pull, or one
            // cut short by a thrown error, leaves the stored status false.
            setPullStatus(false);
            if (isTrackPull()) {
                lastPullDate = readLastPullDate();
                FreshLog.logVerbose(String.format("Last successful pull for %s was %s",
                        tableName(), lastPullDate));
            }
            success = pull();
            if (success) {
                setPullStatus(true);
                // don't record success if we logged a non-fatal issue like a related uri
                if (isTrackPull() && !syncErrorOccurred) {
                    // The recorded timestamp is the newest updated value in the local table, not
                    // the current time, so the next pull asks from the last record already held.
                    setLastPullTimestamp(queryLastUpdated());
                }
            }
        }
        return success;
    }

    protected int updateRow(Uri uri, String id, ContentValues values) {
        // Matches one row by _id, with the id bound as a selection argument, and returns the
        // number of rows the resolver updated.
        return resolver.update(uri, values, "_id= ?", new String[]{id});
    }

    protected void setTransactionState(Uri uri, short state, String status) {
        // Only 0 or 1 are accepted for the transacting flag; 2 or -1 throw
        // IllegalArgumentException before any write.
        if (state > 1 || state < 0) {
            throw new IllegalArgumentException("transaction state can not be greater 1 or less than 0");
        }

        ContentValues values = new ContentValues();
        values.put("transacting", state);
        // A null status leaves last_trans_status unchanged.
        if (status != null) {
            values.put("last_trans_status", status);
        }
        // There is no selection, so every row addressed by uri is updated.
        resolver.update(uri, values, null, null);
    }

    protected void resetState(Uri uri, String status, ContentValues values) {
        // Values supplied by the caller are written in the same update as the cleared flags, and
        // the given object is modified in place.
        if (values == null) {
            values = new ContentValues();
        }
        values.put("transacting", 0);
        values.put("state_create", 0);
        values.put("state_update", 0);
        values.put("state_delete", 0);
        values.put("state_undelete", 0);
        values.put("state_change_date", 0);
        values.put("last_trans_status", status);
        resolver.update(uri, values, null, null);
    }

    protected Uri insertRow(Uri uri, ContentValues values) {
        return resolver.insert(uri, values);
    }
}
