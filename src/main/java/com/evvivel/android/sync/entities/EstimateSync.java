/*
 * Configures the shared linked-entity sync for estimates. Rows are keyed by estimate_id, client_id
 * and staff_id are tied to the Client and Staff tables, and contacts go to the EstimateContact
 * table through the contact_id and estimate_id columns.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.client.models.AddressModel;
import com.evvivel.client.models.EstimateModel;

public class EstimateSync extends LinkedEntitySync<EstimateModel> {
    public EstimateSync(ContentResolver resolver) {
        super(resolver, EvvivelContract.Estimate.CONTENT_URI, "estimate_id");
        // Delete-missing is switched off for every EstimateSync built here.
        setDeleteMissing(false);
        mapForeignKey("client_id", EvvivelContract.Client.CONTENT_URI, "client_id");
        mapForeignKey("staff_id", EvvivelContract.Staff.CONTENT_URI, "staff_id");
    }

    @Override
    protected Uri getContactUri() {
        return EvvivelContract.EstimateContact.CONTENT_URI;
    }

    @Override
    protected void putPrimaryAddress(ContentValues values, EstimateModel model) {
        // The model's primary address is written into flat p_-prefixed columns of the estimate
        // row, one column per address field.
        AddressModel address = model.getPrimaryAddress();
        values.put("p_street1", address.getStreet1());
        values.put("p_street2", address.getStreet2());
        values.put("p_city", address.getCity());
        values.put("p_state", address.getState());
        values.put("p_country", address.getCountry());
        values.put("p_code", address.getCode());
    }

    @Override
    protected String getOwnerColumn() {
        return "client_id";
    }

    @Override
    protected String getOwnerTargetColumn() {
        return "client_id";
    }

    @Override
    protected String getContactIdColumn() {
        return "contact_id";
    }

    @Override
    protected String getContactParentColumn() {
        return "estimate_id";
    }

    @Override
    protected String getContactParentTargetColumn() {
        return "estimate_id";
    }
}
