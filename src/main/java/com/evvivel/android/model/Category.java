/*
 * Maps a category row between the content provider and a Java object. The static finders query the
 * category URI with a bound selection argument, turn the first matching row into an instance
 * through fromCursor, and close the cursor before returning, giving null when nothing matches.
 * populateFromCursor reads a row's columns into fields, and toContentValues builds the values for
 * writing one back. equals and hashCode compare the ids, parent id and name, but not the parent
 * object.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;

public class Category implements Persistable {
    private String name;
    private Category parent;
    private Integer parentId;
    private Integer categoryId;
    /**
     * Row _id assigned by the provider; it is read from cursors but never written by
     * toContentValues.
     */
    private Integer localId;

    /**
     * Matches on the local _id column; only the first row is used.
     */
    public static Category findById(ContentResolver contentResolver, Integer id) {
        String sel = "_id = ?";
        String[] selArgs = {Integer.toString(id)};
        Cursor cursor = contentResolver.query(EvvivelContract.Category.CONTENT_URI, null,
                sel, selArgs, null);
        Category category = null;
        if (cursor.moveToFirst()) {
            category = Category.fromCursor(cursor);
        }
        cursor.close();

        return category;
    }

    /**
     * Reads the current row without moving the cursor. parent_id is checked with isNull because
     * getInt returns a primitive int and cannot report NULL.
     */
    public void populateFromCursor(Cursor cursor) {
        final int idColumnIndex = cursor.getColumnIndex("_id");
        final int parentIdColumnIndex = cursor.getColumnIndex("parent_id");
        final int nameColumnIndex = cursor.getColumnIndex("name");

        localId = cursor.getInt(idColumnIndex);
        categoryId = DbUtils.getNullableInt(cursor, "category_id");
        parentId = cursor.isNull(parentIdColumnIndex) ? null : cursor.getInt(parentIdColumnIndex);
        name = cursor.getString(nameColumnIndex);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Category.class != o.getClass()) {
            return false;
        }

        Category category = (Category) o;

        if (categoryId != null ? !categoryId.equals(category.categoryId) : category.categoryId != null) {
            return false;
        }
        if (localId != null ? !localId.equals(category.localId) : category.localId != null) {
            return false;
        }
        // Names go through isEmpty, so null and the empty string count as equal; hashCode stays
        // consistent because the empty string hashes to 0, the same value used for null.
        if (!TextUtils.isEmpty(name) ? !name.equals(category.name) : !TextUtils.isEmpty(category.name)) {
            return false;
        }
        if (parentId != null ? !parentId.equals(category.parentId) : category.parentId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = localId != null ? localId.hashCode() : 0;
        result = 31 * result + (categoryId != null ? categoryId.hashCode() : 0);
        result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Matches the name exactly through a bound argument; if names repeat, the first row returned
     * wins.
     */
    public static Category findByName(ContentResolver contentResolver, String name) {
        String sel = "name = ?";
        String[] selArgs = {name};
        Cursor cursor = contentResolver.query(EvvivelContract.Category.CONTENT_URI, null,
                sel, selArgs, null);
        Category category = null;
        if (cursor.moveToFirst()) {
            category = Category.fromCursor(cursor);
        }
        cursor.close();

        return category;
    }

    public Integer getLocalId() {
        return localId;
    }

    public static Category fromCursor(Cursor cursor) {
        Category category = new Category();
        category.populateFromCursor(cursor);
        category.parent = new Category();
        category.parent.populateFromCursor(cursor);

        return category;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // category_id is left out of the values when null, whereas parent_id and name are always
        // put, null included; _id is never included.
        if (categoryId != null) {
            contentValues.put("category_id", categoryId);
        }
        contentValues.put("parent_id", parentId);
        contentValues.put("name", name);

        return contentValues;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
