/*
 * Matches default terms by their type string instead of a server id. The constructor opens a
 * cursor over all rows and stores each type's cursor position. A model whose type is stored
 * updates that row, and any other model is inserted. Types still stored when deleteStaleEntries
 * runs are deleted. The cursor stays open until close.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.database.Cursor;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.client.models.DefaultTermsModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Special case sync handler - only sync up to one item per type.
 */
public class DefaultTermsSync extends BaseSync<DefaultTermsModel> {
    private final Cursor cursor;
    private final Map<String, Integer> positionByType = new HashMap<String, Integer>();

    public DefaultTermsSync(ContentResolver resolver) {
        // A null id column, since matching uses the type.
        super(resolver, EvvivelContract.DefaultTerms.CONTENT_URI, null);
        cursor = resolver.query(EvvivelContract.DefaultTerms.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            // If two rows share a type, the later position overwrites the earlier one.
            positionByType.put(DbUtils.getString(cursor, "type"), cursor.getPosition());
        }
    }

    @Override
    protected void upsertModel(DefaultTermsModel model) {
        String type = model.getType();
        if (positionByType.containsKey(type)) {
            cursor.moveToPosition(positionByType.get(type));
            addUpdateOperation(DbUtils.getInt(cursor, "_id"), model);
            // Removing the type keeps the row from being deleted, and a second model of the same
            // type is then inserted.
            positionByType.remove(type);
        } else {
            addInsertOperation(model);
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
        for (String type : positionByType.keySet()) {
            cursor.moveToPosition(positionByType.get(type));
            addDeleteOperation(DbUtils.getInt(cursor, "_id"));
        }
    }
}
