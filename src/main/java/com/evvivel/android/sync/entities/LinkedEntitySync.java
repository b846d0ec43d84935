package com.evvivel.android.sync.entities;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.evvivel.android.model.Line;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.ModelContentValues;
import com.evvivel.client.models.BaseModel;
import com.evvivel.client.models.ClientLinesHolder;
import com.evvivel.client.models.LineModel;

/**
 * Writes pulled records that carry lines and contacts (invoices, estimates). Each record's lines
 * and contact links are replaced by the server's in the same batch: for a new record they point at
 * its insert by back reference, for a stored one the old rows are deleted first.
 */
public abstract class LinkedEntitySync<T extends BaseModel & ClientLinesHolder> extends BaseSync<T> {

    private ContentValues lastValues;

    public LinkedEntitySync(ContentResolver resolver, Uri baseUri, String serverId) {
        super(resolver, baseUri, serverId);
        // Contact links hold the local contact row id; 0 (the client itself) is kept as it is.
        mapForeignKey(getContactIdColumn(), EvvivelContract.Contact.CONTENT_URI, "contact_id");
    }

    protected abstract Uri getContactUri();

    protected abstract void putPrimaryAddress(ContentValues values, T model);

    /** Column of a contact row holding the owner (client) of the record. */
    protected abstract String getOwnerColumn();

    /** Column of the record whose value the contact rows take as their owner. */
    protected abstract String getOwnerTargetColumn();

    protected abstract String getContactIdColumn();

    /** Column of a contact row pointing at the record's local id. */
    protected abstract String getContactParentColumn();

    /** Column of a line row pointing at the record's local id. */
    protected abstract String getContactParentTargetColumn();

    @Override
    protected ContentValues toContentValues(T model) {
        ContentValues values = super.toContentValues(model);
        putPrimaryAddress(values, model);
        ContentValues links = ModelContentValues.modelToContentValues(model, true, null).get("links");
        if (links != null) {
            values.put("view", links.getAsString("view"));
            values.put("client_view", links.getAsString("client_view"));
        }
        lastValues = values;
        return values;
    }

    @Override
    protected void addInsertOperation(T model) {
        super.addInsertOperation(model);
        addLinkedRows(model, null, getOperations().size() - 1);
    }

    @Override
    protected void addUpdateOperation(Integer localId, T model) {
        super.addUpdateOperation(localId, model);
        String[] args = {Integer.toString(localId)};
        getOperations().add(ContentProviderOperation.newDelete(EvvivelContract.Line.CONTENT_URI)
                .withSelection(getContactParentTargetColumn() + " = ?", args).build());
        getOperations().add(ContentProviderOperation.newDelete(getContactUri())
                .withSelection(getContactParentColumn() + " = ?", args).build());
        addLinkedRows(model, localId, -1);
    }

    private void addLinkedRows(T model, Integer localId, int backReference) {
        for (LineModel line : model.getLines()) {
            addLinkedRow(EvvivelContract.Line.CONTENT_URI, Line.fromModel(getResolver(), line).toContentValues(),
                    getContactParentTargetColumn(), localId, backReference);
        }
        for (Integer contactId : model.getContactIds()) {
            ContentValues values = new ContentValues();
            values.put(getContactIdColumn(), contactId);
            mapForeignKeys(values);
            values.put(getOwnerColumn(), lastValues.getAsInteger(getOwnerTargetColumn()));
            addLinkedRow(getContactUri(), values, getContactParentColumn(), localId, backReference);
        }
    }

    private void addLinkedRow(Uri uri, ContentValues values, String parentColumn, Integer localId, int backReference) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri).withValues(values);
        if (localId != null) {
            builder.withValue(parentColumn, localId);
        } else {
            builder.withValueBackReference(parentColumn, backReference);
        }
        getOperations().add(builder.build());
    }
}
