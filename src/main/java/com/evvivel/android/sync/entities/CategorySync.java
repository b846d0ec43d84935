package com.evvivel.android.sync.entities;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends base sync to handle the category hierarchy:
 * 1) Load the server id to local id mappings of the top-level categories (no parent).
 * 2) When a child category is encountered whose parent has no mapping yet, hold it back
 * and sync it on commit.
 * 3) When an existing category with no parent is matched, record its id in the top-level mappings.
 * 4) Child categories that were not matched during the sync are deleted.
 */
public final class CategorySync extends BaseSync<CategoryModel> {
    /**
     * Child categories whose parent server id had no local mapping when first seen. They are
     * synced again on commit, after the main pass.
     */
    private List<CategoryModel> orphans = new ArrayList<>();
    /**
     * Maps the server category_id of each top-level category to its local _id. It is filled by
     * loadRootIds and extended by findLocalId as new roots are matched.
     */
    private SparseArray<Integer> serverIds;
    /**
     * Maps the local _id of each child category to whether it was matched in this sync. Entries
     * still false are deleted in deleteStaleEntries.
     */
    private SparseArray<Boolean> seenIds2;

    public CategorySync(ContentResolver resolver) {
        super(resolver, EvvivelContract.Category.CONTENT_URI, "category_id");
    }

    /**
     * Load the non-parent ids.
     */
    private void loadChildIds() {
        seenIds2 = new SparseArray<Boolean>();
        String[] projection = {
                "_id",
                "parent_id",
        };

        // Rows with a pending local create, update or delete are left out, so they are never
        // queued for deletion.
        String selection = "parent_id IS NOT NULL" +
                " AND state_create != ?" +
                " AND state_update != ?" +
                " AND state_delete != ?";
        String[] selectionArgs = {"1", "1", "1"};

        Cursor cursor = getResolver().query(getBaseUri(), projection, selection, selectionArgs, null);
        try {
            while (cursor.moveToNext()) {
                seenIds2.put(cursor.getInt(cursor.getColumnIndex("_id")), false);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Load in the top level category ids.
     */
    private void loadRootIds() {
        serverIds = new SparseArray<Integer>();

        String[] projection = {
                "_id",
                "category_id",
                "parent_id",
        };
        String selection = "parent_id IS NULL";

        Cursor cursor = getResolver().query(getBaseUri(), projection, selection, null, null);
        try {
            while (cursor.moveToNext()) {
                // The key is the server id and the value is the local _id, e.g. server 42 -> local
                // 7.
                serverIds.put(cursor.getInt(cursor.getColumnIndex("category_id")),
                        cursor.getInt(cursor.getColumnIndex("_id")));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Finds a local category with the same name and the same (mapped) parent.
     */
    @Override
    protected Integer findLocalId(Integer serverId, CategoryModel model) {
        String[] projection = {
                "_id",
                "category_id",
                "parent_id",
                "name",
        };
        String selection = "name = ?";
        String[] selectionArgs = {model.getName()};
        Cursor cursor = getResolver().query(getBaseUri(), projection, selection, selectionArgs, null);

        Integer parentId = model.getParentId();
        Integer localId = null;
        try {
            while (cursor.moveToNext()) {
                // if null for both target parent and the current parent, and name matches, we have a similar name - match
                int itemParentIdx = cursor.getColumnIndex("parent_id");
                if (!cursor.isNull(itemParentIdx)) {
                    Integer itemParentId = cursor.getInt(itemParentIdx);
                    // A local row's parent_id holds a local _id, so it is compared with the mapped
                    // local id of the model's server parent. An unmapped parent gives null, which
                    // never matches.
                    if (parentId != null && itemParentId.equals(serverIds.get(parentId, null))) {
                        localId = cursor.getInt(cursor.getColumnIndex("_id"));
                        break;
                    }
                } else if (parentId == null) {
                    localId = cursor.getInt(cursor.getColumnIndex("_id"));
                    break;
                }
            }
        } finally {
            cursor.close();
        }

        // save this match for later
        if (localId != null) {
            if (parentId == null) {
                // Only roots are recorded, so that later children can map their parent to this
                // local row.
                serverIds.put(serverId, localId);
            }
            // An id set to true here is skipped by deleteStaleEntries.
            seenIds2.put(localId, true);
        }
        return localId;
    }

    /**
     * Delete any ids that were not seen as part of base upsert.
     */
    @Override
    protected void deleteStaleEntries() {
        for (int i = 0; i < seenIds2.size(); i++) {
            Integer id = seenIds2.keyAt(i);
            if (!seenIds2.valueAt(i)) {
                ContentProviderOperation.Builder builder;
                // The delete targets the local _id appended to the base URI. It is only queued,
                // and applied with the rest of the batch on commit.
                builder = ContentProviderOperation.newDelete(Uri.withAppendedPath(getBaseUri(), Integer.toString(id)));
                getOperations().add(builder.build());
            }
        }
    }

    @Override
    public SyncResult commit() {
        // Runs before super.commit so the orphans' operations join the same batch. Parents met in
        // the main pass are mapped by now.
        List<CategoryModel> pending = orphans;
        orphans = new ArrayList<>();
        syncAll(pending);
        return super.commit();
    }

    @Override
    protected void onSyncStart() {
        // Both maps must exist before any model is upserted, because upsertModel and findLocalId
        // read them.
        loadRootIds();
        loadChildIds();
    }

    /**
     * If a category has no parent, or a parent mapping has been found just sync it.
     */
    @Override
    protected void upsertModel(CategoryModel model) {
        Integer parentId = model.getParentId();
        // -1 is the "not mapped" marker, so a stored value of -1 would count as unmapped.
        if (parentId == null || serverIds.get(parentId, -1) != -1) {
            super.upsertModel(model);
        } else {
            // parent not mapped yet, sync it on commit
            orphans.add(model);
        }
    }

    @Override
    protected ContentValues toContentValues(CategoryModel obj) {
        ContentValues values = super.toContentValues(obj);
        // The base values carry the parent's server id. It is swapped for the parent's local _id.
        Object parentId = values.get("parent_id");
        if (parentId != null) {
            int id = (Integer) parentId;
            Integer mappedId = serverIds.get(id);
            // An unmapped parent is stored as a null parent_id, with a warning logged.
            values.put("parent_id", mappedId);
            if (mappedId == null) {
                FreshLog.logWarning(String.format("Failed to map category parent server id %d", id));
            }
        }
        return values;
    }

    /**
     * Always update.
     */
    @Override
    protected boolean needsUpdate(Integer localId, CategoryModel obj) {
        // Every matched category is rewritten, whether or not it changed.
        return true;
    }
}
