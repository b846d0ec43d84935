/*
 * Adds a text column public_identifier to the system table as one migration step; existing rows
 * hold NULL.
 */
package com.evvivel.android.provider;

import android.database.sqlite.SQLiteDatabase;

final class SystemPublicIdentifierMigration implements DatabaseHelper.DatabaseMigration {

    @Override
    public void migrate(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE system ADD COLUMN public_identifier TEXT");

    }
}
