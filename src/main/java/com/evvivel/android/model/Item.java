/*
 * Maps saved item rows to Item objects and back. fromCursor turns a cursor into an array. save
 * writes toContentValues plus a state flag: state_create for a new row, state_update for an
 * existing one. It also keeps the id of an inserted row, so a later save on the same object
 * updates that row instead of inserting again.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;

import java.math.BigDecimal;

/**
 * A saved line item (name, unit cost, quantity and up to two taxes) offered when adding a line.
 */
public class Item implements Persistable {

    /**
     * This stays null until the first save inserts the row.
     */
    private Integer rowId;
    private String name;
    private String description;
    private BigDecimal unitCost;
    private BigDecimal quantity;
    private String folder;
    private Integer tax1Id;
    private Integer tax2Id;

    /**
     * Every row of the cursor, in cursor order.
     */
    public static Item[] fromCursor(Cursor cursor) {
        // The array is sized by getCount and filled from the cursor's current position onward. A
        // fresh cursor fills every slot; one already moved ahead leaves slots at the end null.
        Item[] items = new Item[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            Item item = new Item();
            item.rowId = DbUtils.getNullableInt(cursor, "_id");
            item.name = DbUtils.getString(cursor, "name");
            item.description = DbUtils.getString(cursor, "description");
            item.unitCost = DbUtils.getDecimal(cursor, "unit_cost");
            item.quantity = DbUtils.getDecimal(cursor, "quantity");
            item.folder = DbUtils.getString(cursor, "folder");
            item.tax1Id = DbUtils.getNullableInt(cursor, "tax1_id");
            item.tax2Id = DbUtils.getNullableInt(cursor, "tax2_id");
            items[i++] = item;
        }
        return items;
    }

    @Override
    public ContentValues toContentValues() {
        // rowId is not among the values, so _id is never written from here.
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("description", description);
        // Written as plain strings, so 2.50 stays "2.50" and is never put in exponent form.
        cv.put("unit_cost", unitCost == null ? null : unitCost.toPlainString());
        cv.put("quantity", quantity == null ? null : quantity.toPlainString());
        cv.put("folder", folder);
        cv.put("tax1_id", tax1Id);
        cv.put("tax2_id", tax2Id);
        return cv;
    }

    /**
     * Inserts a new item, or updates this one, flagged for upload. Returns the row id.
     */
    public int save(ContentResolver cr) {
        ContentValues cv = toContentValues();
        // Which branch runs depends only on whether a row id is known.
        if (rowId == null) {
            cv.put("state_create", 1);
            // The id is parsed from the last path segment of the inserted Uri and kept, which
            // sends the next save down the update branch.
            rowId = Integer.parseInt(cr.insert(EvvivelContract.Item.CONTENT_URI, cv).getLastPathSegment());
        } else {
            cv.put("state_update", 1);
            // Updates the row by _id; the returned id is the one already held.
            cr.update(EvvivelContract.Item.CONTENT_URI, cv, "_id = ?", new String[]{Integer.toString(rowId)});
        }
        return rowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getUnitCost() {
        return unitCost;
    }

    public void setUnitCost(BigDecimal unitCost) {
        this.unitCost = unitCost;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public Integer getTax1Id() {
        return tax1Id;
    }

    public void setTax1Id(Integer tax1Id) {
        this.tax1Id = tax1Id;
    }

    public Integer getTax2Id() {
        return tax2Id;
    }

    public void setTax2Id(Integer tax2Id) {
        this.tax2Id = tax2Id;
    }
}
