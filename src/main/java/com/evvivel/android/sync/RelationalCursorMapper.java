/*
 * Builds a request object from a cursor row in stages. ModelContentValues.cursorToMap turns the
 * row into a string map using mappingClass. Each RelationSpec swaps a local id for a column of the
 * related row, aliases rename or drop keys, and one named key is removed. The result is passed to
 * addParams on a new modelClass instance. setContentResolver must come before addRelation.
 * Relations resolve before aliases, so a RelationSpec names columns as cursorToMap produces them.
 */
package com.evvivel.android.sync;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.ModelContentValues;
import com.evvivel.client.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationalCursorMapper<T extends BaseRequest> implements CursorMapper {
    private static final String logTag = FreshLog.tagFor(RelationalCursorMapper.class);


    /**
     * Instantiated through its no-argument constructor on each map call.
     */
    private Class modelClass;
    private Class mappingClass;
    private List<RelationSpec> relations = new ArrayList<RelationSpec>();
    private Map<String, String> columnAliases;
    private String columnToRemove;
    private ContentResolver contentResolver;


    public static class RelationSpec {
        private String localColumn;
        private Uri uri;
        private String targetColumn;

        public RelationSpec(String localColumn, Uri uri, String targetColumn) {
            this.localColumn = localColumn;
            this.uri = uri;
            this.targetColumn = targetColumn;
        }

        public Uri getUri() {
            return uri;
        }

        public String getLocalColumn() {
            return localColumn;
        }

        public String getTargetColumn() {
            return targetColumn;
        }
    }

    public RelationalCursorMapper(Class<T> modelClass, Class mappingClass) {
        this.modelClass = modelClass;
        this.mappingClass = mappingClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T map(Cursor cursor) {
        T newParams = null;
        try {
            // If instantiation fails, the error is logged and map returns null instead of
            // throwing, so callers must handle a null result.
            newParams = (T) modelClass.newInstance();
        } catch (InstantiationException e) {
            FreshLog.logError(logTag, "Error instantiating params class: " + modelClass.toString());
            return null;
        } catch (IllegalAccessException e) {
            FreshLog.logError(logTag, "Error instantiating params class: " + modelClass.toString());
            return null;
        }
        HashMap<String, String> values = buildValueMap(cursor);
        newParams.addParams(values);
        return newParams;
    }

    protected HashMap<String, String> buildValueMap(Cursor cursor) {
        HashMap<String, String> map = ModelContentValues.cursorToMap(cursor, mappingClass);
        // Relations resolve in the order they were added.
        for (RelationSpec relation : relations) {
            resolveRelation(relation, map);
        }
        if (columnAliases != null) {
            applyColumnAliases(map);
        }
        if (columnToRemove != null) {
            map.remove(columnToRemove);
        }
        return map;
    }

    /**
     * By default a missing related row aborts the mapping. Subclasses can override this to keep or
     * change the map entry instead.
     */
    protected void onMissingRelation(RelationSpec relation, HashMap<String, String> map) {
        throw new RuntimeException(String.format("Could not find the related object for %s", relation.getLocalColumn()));
    }

    /**
     * Moves each old key's value to its new name; a null new name just deletes the key. For
     * example, {"client_id" -> "client"} moves the value under "client", and an old key missing
     * from the map yields a new key holding null.
     */
    protected void applyColumnAliases(HashMap<String, String> map) {
        for (Map.Entry<String, String> entry : getColumnAliases().entrySet()) {
            String oldColumn = entry.getKey();
            String newColumn = entry.getValue();
            if (newColumn != null) {
                map.put(newColumn, map.get(oldColumn));
            }
            map.remove(oldColumn);

        }
    }

    private void resolveRelation(RelationSpec relation, HashMap<String, String> map) {
        String id = map.get(relation.getLocalColumn());
        // An empty, null or "0" local value counts as no relation and is left as it is.
        if ("".equals(id) || id == null || id.equals("0")) {
            // Null field on the left side
            return;
        }

        String[] proj = new String[]{
                "_id",
                relation.getTargetColumn(),
        };
        String[] args = new String[]{
                id
        };
        // Looks up the related row by _id. For example, a local value "7" queries _id = 7 at the
        // spec's Uri.
        Cursor c = getContentResolver().query(relation.getUri(), proj, "_id = ?", args, null);
        try {
            if (c.moveToFirst()) {
                String value = c.getString(c.getColumnIndex(relation.getTargetColumn()));
                // The target column's text replaces the id under the same local key.
                map.put(relation.getLocalColumn(), value);
            } else {
                onMissingRelation(relation, map);
            }
        } finally {
            // The finally block closes the cursor even when onMissingRelation throws.
            if (c != null) {
                c.close();
            }
        }
    }

    public void setColumnAliases(Map<String, String> columnAliases) {
        this.columnAliases = columnAliases;
    }

    public void addRelation(RelationSpec relation) {
        // resolveRelation queries through the resolver, so a relation is refused until one is set.
        if (contentResolver == null) {
            throw new IllegalStateException("Must setContentResolver first");
        }
        this.relations.add(relation);
    }

    public ContentResolver getContentResolver() {
        return contentResolver;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Applied last, after aliases, so it must name a key as it is after renaming.
     */
    public void setColumnToRemove(String columnToRemove) {
        this.columnToRemove = columnToRemove;
    }

    public Map<String, String> getColumnAliases() {
        return columnAliases;
    }
}
