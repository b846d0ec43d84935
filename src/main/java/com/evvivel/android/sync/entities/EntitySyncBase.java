package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.database.Cursor;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.client.request.EstimateFields;
import com.evvivel.client.request.LineItem;

import java.util.Map;

public abstract class EntitySyncBase <T extends EstimateFields> extends RelationalCursorMapper<T> {
    private LineMapper lineMapper;

    public EntitySyncBase(ContentResolver resolver, Class<T> model,
            Class columnClass) {
        super(model, columnClass);
        setContentResolver(resolver);
        // Relations, aliases and the removed column are set before any map call uses them.
        addRelations();
        setColumnAliases(aliasColumns());
        setColumnToRemove(removedColumn());
        lineMapper = new LineMapper(resolver);
    }

    @Override
    public T map(Cursor cursor) {
        T holder = super.map(cursor);
        // The lines' parent column holds this local _id.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        loadLines(id, holder);
        mapExtras(cursor, id, holder);
        return holder;
    }

    /**
     * Hook for subclasses. It runs after the lines are loaded, and does nothing by default.
     */
    protected void mapExtras(Cursor cursor, int id, T holder) {
    }

    /**
     * Gets a mapping of aliases to field name conversions.
     */
    protected abstract Map<String, String> aliasColumns();

    /**
     * Gets the column that should be removed from the request.
     */
    protected abstract String removedColumn();

    /**
     * Adds any nested related objects.
     */
    protected abstract void addRelations();

    /**
     * For any return entity, this maps all the associated line items.
     */
    private void loadLines(int id, T holder) {
        String selection = parentIdColumn() + " = ?";
        String[] selectionArgs = {
            Integer.toString(id),
        };

        Cursor cursor = getContentResolver().query(
                EvvivelContract.Line.CONTENT_URI, null, selection, selectionArgs, null);

        try {
            // Sized by the row count, so every row fills one slot. No lines gives an empty array.
            LineItem[] items = new LineItem[cursor.getCount()];
            int idx = 0;
            while (cursor.moveToNext()) {
                items[idx] = lineMapper.map(cursor);
                idx++;
            }
            holder.setLines(items);
        } finally {
            cursor.close();
        }
    }

    /**
     * Gets the column used to map line items to the entity.
     */
    protected abstract String parentIdColumn();
}
