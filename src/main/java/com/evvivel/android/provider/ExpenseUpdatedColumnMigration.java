/*
 * Adds an integer updated column, defaulting to 0, to the expense table as one migration step.
 */
package com.evvivel.android.provider;

import android.database.sqlite.SQLiteDatabase;

final class ExpenseUpdatedColumnMigration implements DatabaseHelper.DatabaseMigration {

    @Override
    public void migrate(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE expense ADD COLUMN updated INTEGER DEFAULT 0");
    }
}
