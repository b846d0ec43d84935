/*
 * Applies server expense updates to local expense rows. After an update, if the server expense has
 * no receipt, it looks up the local receipt for that expense. Only when neither state_create nor
 * state_update is 1 does it mark the receipt file deleted and queue a delete of the receipt rows.
 * Inserts get no receipt handling.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;

import com.evvivel.android.model.ReceiptFile;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.client.models.ExpenseModel;

public class ExpenseReceiptSync extends BaseSync<ExpenseModel> {
    public ExpenseReceiptSync(ContentResolver resolver) {
        super(resolver, EvvivelContract.Expense.CONTENT_URI, "expense_id");
        setDeleteMissing(false);
    }

    @Override
    protected void addUpdateOperation(Integer localId, ExpenseModel obj) {
        super.addUpdateOperation(localId, obj);

        // if the expense has no receipt, remove the local receipt unless it was created or updated locally
        if (!obj.hasReceipt()) {
            ReceiptFile file = new ReceiptFile(localId);
            Cursor cursor = getResolver().query(
                    EvvivelContract.Receipt.CONTENT_URI, null, "expense_id = ?",
                    new String[]{Integer.toString(localId)}, null);
            try {
                // Only the first receipt row for the expense is checked.
                if (cursor.moveToFirst()) {
                    boolean created = DbUtils.getInt(cursor, "state_create") == 1;
                    boolean updated = DbUtils.getInt(cursor, "state_update") == 1;
                    if (!created && !updated) {
                        // markDeleted runs at once through the resolver, while the row delete only
                        // joins the queued operations.
                        file.markDeleted(getResolver());
                        getOperations().add(ContentProviderOperation
                                .newDelete(EvvivelContract.Receipt.CONTENT_URI)
                                .withSelection("expense_id = ?",
                                        new String[]{Integer.toString(localId)}).build());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
