/*
 * Builds an ExpenseFields request from a local expense row. super.map resolves category, client,
 * project and staff through their tables. After that, folder and expense_id are removed, the
 * stored epoch date is replaced by a formatted string, and the staff id is set from the
 * staff_staff_id column. When a relation can't be found, a warning is logged and the column is set
 * to "-1".
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.database.Cursor;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.request.ExpenseFields;

import java.util.HashMap;

public class ExpenseCursorMapper extends RelationalCursorMapper<ExpenseFields> {
    public ExpenseCursorMapper(ContentResolver resolver) {
        super(ExpenseFields.class, EvvivelContract.ExpenseColumns.class);
        setContentResolver(resolver);
        setColumnToRemove("expense_id");
        addForeignKeyMappings();
    }

    private void setStaffId(ExpenseFields expense, Cursor cursor) {
        final String field = "staff_staff_id";
        int columnIndex = cursor.getColumnIndex(field);
        // getColumnIndex returns -1 when the cursor lacks the column, so a missing column and a
        // null value both fall back to staff id 1.
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            expense.setStaffId(1);
        } else {
            int id = cursor.getInt(columnIndex);
            expense.setStaffId(id);
        }
    }

    private void addForeignKeyMappings() {
        addRelation(new RelationalCursorMapper.RelationSpec("category_id", EvvivelContract.Category.CONTENT_URI, "category_id"));
        addRelation(new RelationalCursorMapper.RelationSpec("client_id", EvvivelContract.Client.CONTENT_URI, "client_id"));
        addRelation(new RelationalCursorMapper.RelationSpec("project_id", EvvivelContract.Project.CONTENT_URI, "project_id"));
        addRelation(new RelationalCursorMapper.RelationSpec("staff_id", EvvivelContract.Staff.CONTENT_URI, "staff_id"));
    }

    @Override
    public ExpenseFields map(Cursor cursor) {
        ExpenseFields request = super.map(cursor);
        removeLocalFields(request);
        formatDate(request, cursor);
        // Runs last, after the relation mapping and field removal in the steps above.
        setStaffId(request, cursor);
        return request;
    }

    private void removeLocalFields(ExpenseFields item) {
        // remove local fields
        item.getParams().remove("folder");
        item.getParams().remove("expense_id");
    }

    private void formatDate(ExpenseFields req, Cursor cursor) {
        // The date column holds epoch time as an int and is sent as a formatted date string.
        int epoch = cursor.getInt(cursor.getColumnIndex("date"));
        String date = DateUtils.formatDateTimeFromEpoch(epoch);
        req.getParams().put("date", date);
    }

    @Override
    protected void onMissingRelation(RelationalCursorMapper.RelationSpec spec, HashMap<String, String> item) {
        FreshLog.logWarning(String.format("Could not find the related object for %s",
                spec.getLocalColumn()));
        // The column is sent as "-1" instead of being left out.
        item.put(spec.getLocalColumn(), "-1");
    }
}
