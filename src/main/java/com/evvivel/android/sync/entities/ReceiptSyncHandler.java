/*
 * Uploads, replaces and removes receipt images for expenses, then records on each expense whether
 * it still has a receipt. pushLocalChanges walks every receipt row that has a pending create,
 * update or delete flag. For each row, findServerExpenseId maps the local expense id to the server
 * id and readFileBytes loads the image. The row then goes to pushReceipt or to the delete API.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.response.ApiException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.squareup.otto.Bus;

/**
 * Pushes receipt images for local expenses. There is no pull step; fetchAll does nothing and
 * returns true.
 */
public class ReceiptSyncHandler extends EntitySyncHandler {
    final private static String TAG = FreshLog.tagFor(ReceiptSyncHandler.class);


    public ReceiptSyncHandler(EvviVelApi api, Context context, SyncResult result, Bus eventBus) {
        super(api, context, result, eventBus);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.Receipt.ENTITY;
    }

    @Override
    public boolean pushLocalChanges() throws ApiException {
        Cursor cursor;

        // Rows flagged for delete sort first, then state_create with 0 before 1, so among rows not
        // being deleted, update-only rows come before creates.
        cursor = resolver.query(EvvivelContract.Receipt.CONTENT_URI, null,
                "state_create = '1' or state_update = '1' or state_delete = '1'", null,
                "state_delete DESC,state_create ASC");
        boolean hasReceipt;
        boolean isCreate;
        boolean isUpdate;
        boolean isDelete;
        try {
            while (cursor.moveToNext()) {
                int localExpenseId = DbUtils.getInt(cursor, "expense_id");
                int remoteExpenseId;
                String imagePath = DbUtils.getString(cursor, "receipt_uri");
                File receipt = null;
                byte[] data;
                if (imagePath != null) {
                    receipt = new File(imagePath);
                }
                isCreate = (DbUtils.getInt(cursor, "state_create") == 1);
                isUpdate = (DbUtils.getInt(cursor, "state_update") == 1);
                isDelete = (DbUtils.getInt(cursor, "state_delete") == 1);
                remoteExpenseId = findServerExpenseId(localExpenseId);
                data = readFileBytes(receipt);

                // With no server id, the row is skipped and its flags stay set, so the query picks
                // it up again on a later push.
                if (remoteExpenseId == -1) {
                    FreshLog.logError(TAG, "Server ID for associated expense cannot be found");
                    continue;
                }
                // A row flagged both create and update goes through pushReceipt once, which makes
                // both calls. Missing or unreadable image data skips the row entirely, so its
                // delete flag and has_receipt are not handled on this pass.
                if (isCreate || isUpdate) {
                    if (data != null) {
                        pushReceipt(remoteExpenseId, localExpenseId,  data, isCreate, isUpdate);
                    } else {
                        FreshLog.logError(TAG, "Image data could not be written to byte array");
                        continue;
                    }
                }
                // Deletion removes the server receipt first, then the local receipt row, and marks
                // the expense as having none. Every other row that reaches this point marks the
                // expense as having a receipt.
                if (isDelete) {
                    api.deleteReceipt(remoteExpenseId);
                    resolver.delete(EvvivelContract.Receipt.CONTENT_URI, "expense_id = ?", new String[]{Integer.toString(localExpenseId)});
                    hasReceipt = false;
                } else {
                    hasReceipt = true;
                }
                // Update relation in local expense entity table
                ContentValues values = new ContentValues();
                values.put("has_receipt", hasReceipt ? 1 : 0);
                resolver.update(EvvivelContract.Expense.CONTENT_URI, values, "_id = ?", new String[]{Integer.toString(localExpenseId)});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Read the bytes of a file to a byte array
     * @param receiptFile The file with the image data
     * @return The byte array, or null if the file cannot be read
     */
    private byte[] readFileBytes(File receiptFile) {
        if (receiptFile == null) {
            return null;
        }

        long size;

        try {
            byte[] imageData = null;
            FileInputStream fis = null;
            if (receiptFile.exists() && receiptFile.isFile())
            {
                fis  = new FileInputStream(receiptFile);
                try {
                    size = receiptFile.length();
                    // Java arrays are indexed by int, so a file longer than Integer.MAX_VALUE
                    // bytes cannot be held and gives null.
                    if (size > Integer.MAX_VALUE)
                    {
                        return null;
                    }
                    imageData = new byte[(int) size];
                    // A single read call fills the array. A return of 0 or -1, as from an empty
                    // file, gives null rather than an empty array.
                    size = fis.read(imageData);
                    if (size <= 0) {
                        return null;
                    }
                    return imageData;
                } finally {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Find a server-returned expense ID, given a local expense ID
     * @param localExpenseId local expense ID
     * @return Remote expense ID, or -1 if ID cannot be found
     */
    private int findServerExpenseId(int localExpenseId) {
        Cursor cursor = resolver.query(EvvivelContract.Expense.CONTENT_URI, null, "_id = ?",
                new String[] {Integer.toString(localExpenseId)}, null);
        try {
            if (cursor.moveToFirst()) {
                // The expense table's expense_id column holds the server id, while _id is the
                // local key passed in.
                return DbUtils.getInt(cursor, "expense_id");
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Called only when at least one of the two flags is set, so values is never empty. Each API
     * call that returns clears its own flag. An ApiException from either call stops before the
     * local update, so both flags stay set for a later push.
     */
    private void pushReceipt(int remoteExpenseId, int localExpenseId, byte[] data, boolean isCreate, boolean isUpdate) throws ApiException {
        ContentValues values = new ContentValues();
        if (isCreate) {
            api.createReceipt(remoteExpenseId, data);
            values.put("state_create", 0);
        }
        if (isUpdate) {
            api.updateReceipt(remoteExpenseId, data);
            values.put("state_update", 0);
        }
        resolver.update(
                EvvivelContract.Receipt.CONTENT_URI,
                values,
                "expense_id = ?",
                new String[]{Integer.toString(localExpenseId)});
    }

    @Override
    public boolean fetchAll() throws ApiException {
        return true;
    }
}
