/*
 * Builds contact operations for one client and runs in one of two modes. With a known local
 * clientId, inserts set client_id directly, and syncAll first queues a delete for every existing
 * contact of that client, so the contact set is replaced. With clientId -1, inserts take client_id
 * from the result of the operation at parentBackRef, and nothing is deleted. findLocalId always
 * returns null, so no server contact is matched to an existing row.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.client.models.ContactModel;

import java.util.List;

/**
 * Contact sync handler.
 */
public class ContactSync extends BaseSync<ContactModel> {
    /**
     * -1 in either field means that mode is unused.
     */
    private int parentBackRef = -1;
    private int clientId = -1;

    public ContactSync(ContentResolver resolver, int clientId, int parentBackRef) {
        super(resolver, EvvivelContract.Contact.CONTENT_URI, "contact_id");
        this.clientId = clientId;
        this.parentBackRef = parentBackRef;
    }

    @Override
    protected ContentProviderOperation.Builder buildInsert(ContactModel obj) {
        ContentProviderOperation.Builder builder = super.buildInsert(obj);
        if (clientId != -1) {
            builder.withValue("client_id", clientId);
        } else {
            // Uses the id produced by the batch operation at index parentBackRef.
            builder.withValueBackReference("client_id", parentBackRef);
        }
        return builder;
    }

    /**
     * Deletes any contacts corresponding to the clientId set in the constructor.
     */
    @Override
    protected void deleteStaleEntries() {
        if (clientId != -1) {
            String where = "client_id = ?";
            String[] selectionArgs = {Integer.toString(clientId)};
            Cursor cursor = getResolver().query(getBaseUri(), null, where, selectionArgs, null);
            try {
                while (cursor.moveToNext()) {
                    addDeleteOperation(DbUtils.getInt(cursor, "_id"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void syncAll(List<ContactModel> list) {
        // Deletes are queued before the new contacts, so the old rows go first when the batch
        // runs.
        deleteStaleEntries();
        super.syncAll(list);
    }

    @Override
    protected Integer findLocalId(Integer serverId, ContactModel obj) {
        return null;
    }
}
