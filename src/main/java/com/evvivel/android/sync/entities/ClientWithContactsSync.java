/*
 * Reads each local client row into a ClientFields request, then queries the contact rows whose
 * client_id equals the client's _id and maps each one with a separate contact mapper. Each mapped
 * contact loses its client_id key, and its contact_id key too when that value is empty, before the
 * list is attached to the client. Last, the client's params drop folder, updated, url and
 * auth_url.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.android.util.DbUtils;
import com.evvivel.client.request.ClientFields;
import com.evvivel.client.request.ContactFields;

import java.util.ArrayList;
import java.util.List;

/**
 * Sync handler for loading in clients/contacts.
 */
public class ClientWithContactsSync extends RelationalCursorMapper<ClientFields> {
    /**
     * Builds one request holder per local client row, with that client's contacts nested as
     * contacts.
     */
    public ClientWithContactsSync(ContentResolver resolver) {
        super(ClientFields.class, EvvivelContract.ClientColumns.class);
        setContentResolver(resolver);
        setColumnToRemove("client_id");
    }

    @Override
    public ClientFields map(Cursor cursor) {
        ClientFields holder = super.map(cursor);
        // The local _id, not the server client_id, is the key that contact rows store in
        // client_id.
        loadContacts(DbUtils.getInt(cursor, "_id"), holder);
        // Runs after super.map so that it removes keys the base mapper has just filled in.
        removeHiddenFields(holder);
        return holder;
    }

    private void removeHiddenFields(ClientFields holder) {
        holder.getParams().remove("folder");
        holder.getParams().remove("updated");
        holder.getParams().remove("url");
        holder.getParams().remove("auth_url");
    }

    private void loadContacts(int clientId, ClientFields holder) {
        List<ContactFields> contacts = new ArrayList<ContactFields>();
        // A new contact mapper is built for every client mapped.
        RelationalCursorMapper<ContactFields> mapper = new RelationalCursorMapper<ContactFields>(ContactFields.class, EvvivelContract.ContactColumns.class);
        String selection = "client_id = ?";
        String[] selectionArgs = {Integer.toString(clientId)};
        // A null projection returns every contact column for the mapper to read.
        Cursor cursor = getContentResolver().query(EvvivelContract.Contact.CONTENT_URI, null, selection, selectionArgs, null);
        try {
            while (cursor.moveToNext()) {
                ContactFields map = mapper.map(cursor);
                cleanContact(map);
                contacts.add(map);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        holder.setContacts(contacts);
    }

    private ContactFields cleanContact(ContactFields item) {
        item.getParams().remove("client_id");
        // A null or empty contact_id is removed instead of being sent as a blank value.
        if (TextUtils.isEmpty((CharSequence) item.getParams().get("contact_id"))) {
            item.getParams().remove("contact_id");
        }
        return item;
    }
}
