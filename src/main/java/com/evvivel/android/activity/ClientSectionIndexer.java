/*
 * Supplies the section header key for each client row of a grouped list, using the first character
 * of the row's organization column.
 */
package com.evvivel.android.activity;

import android.database.Cursor;

import com.evvivel.android.util.DbUtils;

import app.adapters.GroupedCursorAdapter;

class ClientSectionIndexer implements GroupedCursorAdapter.SectionKeyProvider {
    final ClientListActivity activity;

    ClientSectionIndexer(ClientListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public String getSectionKey(Cursor cursor) {
        String name = DbUtils.getString(cursor, "organization");
        if (name != null && !name.isEmpty()) {
            char initialChar = name.charAt(0);
            if (Character.isLetter(initialChar)) {
                return Character.toString(initialChar).toUpperCase();
            }
        }
        // Null names, empty names and names starting with a non-letter all share this bucket; for
        // example "acme" gives "A", but "3M" gives "#".
        return "#";
    }
}
