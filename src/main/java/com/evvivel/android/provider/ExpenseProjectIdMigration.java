/*
 * Rewrites expense.project_id with two SQL updates that run in order against the project table.
 * Both updates touch only expenses whose project_id and client_id are non-zero and non-null and
 * whose state_create is not 1. The first sets project_id to -1 on expenses that have state_update
 * = 1 and whose value matches both some project._id and some project.project_id. The second then
 * replaces the value with the matching project's _id wherever some project.project_id equals it.
 */
package com.evvivel.android.provider;

import android.database.sqlite.SQLiteDatabase;

import com.evvivel.android.util.FreshLog;

final class ExpenseProjectIdMigration implements DatabaseHelper.DatabaseMigration {

    @Override
    public void migrate(SQLiteDatabase db) {
        final String projectIdRefColumn = String.format("%s.%s", "project", "project_id");
        final String expenseProjectIdColumn = String.format("%s.%s", "expense", "project_id");
        final String expenseClientIdColumn = String.format("%s.%s", "expense", "client_id");

        final String projectTableRowId = String.format("%s.%s", "project", "_id");
        // The values 0 and NULL both count as no link, so unlinked expenses are left out of both
        // updates.
        final String linkParamsRequired = String.format("(%s != 0 AND %s NOT NULL AND %s != 0 AND %s NOT NULL)",
                expenseProjectIdColumn,
                expenseProjectIdColumn,
                expenseClientIdColumn,
                expenseClientIdColumn);

        final String waitForUpdateClause = String.format("%s.%s = 1",
                "expense",
                "state_update");
        final String waitForCreateClause = String.format("(%s.%s IS NULL OR %s.%s != 1)",
                "expense",
                "state_create",
                "expense",
                "state_create");

        // This tests whether the expense's project_id matches a project row id; the next one tests
        // whether it matches a project's project_id column.
        final String projectWithCorrectRowIdRef = String.format("((SELECT COUNT(1) FROM %s where %s = %s) != 0)",
                "project",
                projectTableRowId,
                expenseProjectIdColumn);
        final String projectWithCorrectIdRef = String.format("((SELECT COUNT(1) FROM %s where %s = %s) != 0)",
                "project",
                projectIdRefColumn,
                expenseProjectIdColumn);

        // reset the project reference of expenses whose project id matches both a project row id and a project id
        final StringBuilder resetExpensesWithoutProjectReference =
                new StringBuilder(String.format("UPDATE %s set %s = -1 ", "expense", "project_id"));
        resetExpensesWithoutProjectReference.append(String.format(" WHERE %s ", linkParamsRequired));
        resetExpensesWithoutProjectReference.append(String.format(" AND %s ", projectWithCorrectRowIdRef));
        resetExpensesWithoutProjectReference.append(String.format(" AND %s", projectWithCorrectIdRef));
        resetExpensesWithoutProjectReference.append(String.format(" AND %s AND %s ",
                waitForCreateClause,
                waitForUpdateClause));
        FreshLog.logVerbose(resetExpensesWithoutProjectReference.toString());
        // This runs first, so a row set to -1 here is changed by the second statement only if some
        // project has project_id -1.
        db.execSQL(resetExpensesWithoutProjectReference.toString());

        final String projectIdWithProjectId = String.format("(SELECT %s FROM %s WHERE %s = %s )",
                "_id",
                "project",
                projectIdRefColumn,
                expenseProjectIdColumn);
        // This counts projects whose _id equals the expense's project_id while the expense itself
        // has state_update = 1. It is true when the expense has no pending update or when no
        // project row id matches the value.
        final String projectNotUnderEditingCondition = String.format("((SELECT COUNT(1) FROM %s WHERE %s = %s AND %s) == 0)",
                "project",
                projectTableRowId,
                expenseProjectIdColumn,
                waitForUpdateClause);

        final StringBuilder copyProjectIdToProjectIdRefSb = new StringBuilder(
                String.format("UPDATE %s SET %s = %s",
                        "expense",
                        "project_id",
                        projectIdWithProjectId));
        copyProjectIdToProjectIdRefSb.append(String.format(" WHERE %s ", linkParamsRequired));
        copyProjectIdToProjectIdRefSb.append(String.format(" AND %s ", waitForCreateClause));
        copyProjectIdToProjectIdRefSb.append(String.format(" AND %s ", projectNotUnderEditingCondition));
        copyProjectIdToProjectIdRefSb.append(String.format(" AND %s ", projectWithCorrectIdRef));
        FreshLog.logVerbose(copyProjectIdToProjectIdRefSb.toString());
        // Example: an expense has project_id 7, client_id 3, state_create NULL and state_update 0,
        // and the project with project_id 7 has _id 2. The first update skips it because
        // state_update is not 1. The second sets the expense's project_id to 2.
        db.execSQL(copyProjectIdToProjectIdRefSb.toString());
    }
}
