package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.database.Cursor;

import com.evvivel.android.model.TimeEntryLink;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.android.util.IntegerListUtils;
import com.evvivel.client.request.LineItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a local line row into the line of a request: the local parent ids are dropped, the
 * expense is sent by its server id, and the time entries that the line bills go with it.
 */
public class LineMapper extends RelationalCursorMapper<LineItem> {

    public LineMapper(ContentResolver resolver) {
        super(LineItem.class, EvvivelContract.LineColumns.class);
        setContentResolver(resolver);
        Map<String, String> aliases = new HashMap<String, String>();
        aliases.put("invoice_id", null);
        aliases.put("estimate_id", null);
        setColumnAliases(aliases);
        addRelation(new RelationSpec("expense_id", EvvivelContract.Expense.CONTENT_URI, "expense_id"));
    }

    @Override
    public LineItem map(Cursor cursor) {
        LineItem line = super.map(cursor);
        line.setIds(IntegerListUtils.toIntArray(TimeEntryLink.listTimeEntryIds(getContentResolver(),
                cursor.getInt(cursor.getColumnIndex("_id")))));
        return line;
    }
}
