/*
 * Builds a selection by ANDing parenthesized clauses and their arguments in call order, then
 * passes both to SQLiteDatabase query, update or delete on the table field. Clauses accumulate for
 * the builder's whole life, since nothing here clears them.
 */
package com.evvivel.android.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects a table expression, default columns and selection clauses, then runs them as one
 * query, update or delete. Each where() call is ANDed with the earlier ones.
 */
public class QueryBuilder {

    private String table;
    private String baseTable;
    private String[] tableNames;
    private String[] columns;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    public void setTable(String table) {
        this.table = table;
    }

    public void setBaseTable(String baseTable) {
        this.baseTable = baseTable;
    }

    public void setTableNames(String[] tableNames) {
        this.tableNames = tableNames;
    }

    /**
     * The columns a query returns when the caller gives no projection.
     */
    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    /**
     * A null or empty clause is skipped and its args are dropped with it. Parentheses keep an OR
     * inside one clause grouped; for example where("a=?","1") then where("b=? OR c=?","2","3")
     * gives (a=?) AND (b=? OR c=?) with args 1, 2, 3.
     */
    public QueryBuilder where(String clause, String... args) {
        if (TextUtils.isEmpty(clause)) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append('(').append(clause).append(')');
        if (args != null) {
            selectionArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String sortOrder) {
        // A null projection falls back to the default columns; no grouping or having is applied.
        return db.query(table, projection != null ? projection : columns, getSelection(),
                getSelectionArgs(), null, null, sortOrder);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    /**
     * With no clauses this is null, which SQLite treats as matching every row.
     */
    private String getSelection() {
        return selection.length() > 0 ? selection.toString() : null;
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }
}
