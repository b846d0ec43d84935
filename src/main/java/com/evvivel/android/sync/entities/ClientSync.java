/*
 * Turns server client models into client rows, copying the primary and secondary address fields
 * into columns prefixed p_ and s_. After each client insert or update it runs a nested ContactSync
 * over that client's contacts and appends its operations to this sync's list, so client and
 * contact changes travel in one batch. An update passes the known local id, while an insert passes
 * the index of its own queued operation, because the new row id does not exist until the batch
 * runs.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.client.models.AddressModel;
import com.evvivel.client.models.ClientModel;

public class ClientSync extends BaseSync<ClientModel> {
    public ClientSync(ContentResolver resolver) {
        super(resolver, EvvivelContract.Client.CONTENT_URI, "client_id");
        setDeleteMissing(false);
    }

    @Override
    protected ContentValues toContentValues(ClientModel obj) {
        ContentValues values = super.toContentValues(obj);
        putAddresses(values, obj);
        return values;
    }

    @Override
    protected void addUpdateOperation(Integer localId, ClientModel obj) {
        super.addUpdateOperation(localId, obj);
        // A real clientId makes ContactSync set client_id directly and queue deletes for all of
        // this client's current contacts before re-adding them.
        ContactSync contactSync = new ContactSync(getResolver(), localId, -1);
        contactSync.syncAll(obj.getContacts());
        contactSync.close();
        getOperations().addAll(contactSync.getOperations());
    }

    @Override
    protected void addInsertOperation(ClientModel obj) {
        super.addInsertOperation(obj);
        // size - 1 is the index of the operation queued last, right after the insert; with 3
        // operations already queued it is 2, and contact inserts back-reference it for client_id.
        int clientBackRef = getOperations().size() - 1;
        ContactSync contactSync = new ContactSync(getResolver(), -1, clientBackRef);
        contactSync.syncAll(obj.getContacts());
        contactSync.close();
        getOperations().addAll(contactSync.getOperations());
    }

    /**
     * Both addresses are read without null checks, so the model must carry a primary and a
     * secondary address.
     */
    private void putAddresses(ContentValues values, ClientModel obj) {
        AddressModel address = obj.getPrimaryAddress();
        values.put("p_street1", address.getStreet1());
        values.put("p_street2", address.getStreet2());
        values.put("p_city", address.getCity());
        values.put("p_state", address.getState());
        values.put("p_country", address.getCountry());
        values.put("p_code", address.getCode());
        address = obj.getSecondaryAddress();
        values.put("s_street1", address.getStreet1());
        values.put("s_street2", address.getStreet2());
        values.put("s_city", address.getCity());
        values.put("s_state", address.getState());
        values.put("s_country", address.getCountry());
        values.put("s_code", address.getCode());
    }

}
