/*
 * Maps one row of the estimate table to fields and back. readFromCursor fills the fields from a
 * cursor row, update copies in a server EstimateModel, and toContentValues writes the fields out,
 * with decimals as plain strings and the date as epoch seconds. An estimate built by fromCursor or
 * by the draft constructor also holds a second Estimate in original with the same field values,
 * and getParent hands that object to the base class. The overrides near the end tell the base
 * class which table, contact table and id columns estimates use.
 */
package com.evvivel.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.DbUtils;
import com.evvivel.client.models.EstimateModel;
import com.evvivel.client.models.LinksModel;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * An estimate row. As on an invoice, estimateId holds the estimate link: here the server's
 * estimate_id. The instance in original is a snapshot read from the same row and serves as the
 * parent.
 */
public class Estimate extends InvoiceEstimateBase {

    /**
     * Unparcelling goes through the Parcel constructor, which never sets original, so an
     * unparcelled estimate has a null parent.
     */
    public static final Parcelable.Creator<Estimate> CREATOR = new EstimateCreator();
    private static final Uri ESTIMATE_URI = EvvivelContract.Estimate.CONTENT_URI;
    /**
     * This is null for estimates built by the no-argument, Parcel or copy constructors; only
     * fromCursor and the draft constructor fill it.
     */
    private Estimate original;

    /**
     * fromCursor uses this for both the estimate and its snapshot, then fills each from the
     * cursor.
     */
    protected Estimate() {
    }

    protected Estimate(final Parcel in) {
        super(in);
    }

    /**
     * A new draft for the staff member, in the currency, with the account's default estimate
     * terms and the next free number.
     */
    public Estimate(final ContentResolver resolver, final Integer staffId, final String currencyCode) {
        this.staffId = staffId;
        this.currencyCode = currencyCode;
        status = "draft";
        folder = "active";
        issueDate = new Date();
        // The lookup is passed the estimate table and its number and date columns, and the result
        // becomes the draft's number.
        number = findNextNumber(resolver, ESTIMATE_URI, "number", "date");
        final DefaultTerm defaultTerm = DefaultTerm.fetchByType(resolver, DefaultTerm.TermType.ESTIMATE.toString());
        // When no estimate default term is stored, terms stays unset.
        if (defaultTerm != null) {
            terms = defaultTerm.getMessage();
        }
        // The snapshot is taken after the defaults are set, so they don't count as edits.
        original = new Estimate(this);
    }

    /**
     * The copy does not copy original, so a snapshot has no parent of its own.
     */
    private Estimate(final Estimate that) {
        super(that);
    }

    /**
     * Looks up the row by local _id and returns null when there is none. The cursor is closed in
     * the finally block, even when fromCursor throws.
     */
    public static Estimate findById(final ContentResolver resolver, final int id) {
        final Cursor c = resolver.query(ESTIMATE_URI, null, "_id = ?",
                new String[]{Integer.toString(id)}, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return fromCursor(c);
        } finally {
            c.close();
        }
    }

    /**
     * Works like findById but matches the server id column. If several rows share it, the first
     * row in provider order is returned.
     */
    public static Estimate findByEstimateId(final ContentResolver resolver, final int estimateId) {
        final Cursor c = resolver.query(ESTIMATE_URI, null, "estimate_id = ?",
                new String[]{Integer.toString(estimateId)}, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return fromCursor(c);
        } finally {
            c.close();
        }
    }

    /**
     * Reads the current row twice, so the estimate and its snapshot are separate objects with
     * equal fields and edits to one leave the other alone. The cursor must already be on a row; it
     * is not moved.
     */
    public static Estimate fromCursor(final Cursor cursor) {
        final Estimate estimate = new Estimate();
        estimate.readFromCursor(cursor);
        estimate.original = new Estimate();
        estimate.original.readFromCursor(cursor);
        return estimate;
    }

    public Integer getEstimateId() {
        return estimateId;
    }

    /**
     * This writes the same field that getEstimateId reads.
     */
    public void setServerId(final Integer serverId) {
        estimateId = serverId;
    }

    /**
     * Reads the row the cursor is on. The amount column fills total, discount fills
     * discountPercent and date fills issueDate.
     */
    public void readFromCursor(final Cursor cursor) {
        recordId = cursor.getInt(cursor.getColumnIndex("_id"));
        estimateId = DbUtils.getNullableInt(cursor, "estimate_id");
        number = DbUtils.getString(cursor, "number");
        clientId = DbUtils.getNullableInt(cursor, "client_id");
        staffId = DbUtils.getNullableInt(cursor, "staff_id");
        total = DbUtils.getDecimal(cursor, "amount");
        discountPercent = DbUtils.getDecimal(cursor, "discount");
        currencyCode = DbUtils.getString(cursor, "currency_code");
        language = DbUtils.getString(cursor, "language");
        status = DbUtils.getString(cursor, "status");
        issueDate = DbUtils.getDate(cursor, "date");
        folder = DbUtils.getString(cursor, "folder");
        poNumber = DbUtils.getString(cursor, "po_number");
        notes = DbUtils.getString(cursor, "notes");
        terms = DbUtils.getString(cursor, "terms");
        clientView = DbUtils.getString(cursor, "client_view");
        view = DbUtils.getString(cursor, "view");
        organization = DbUtils.getString(cursor, "organization");
        firstName = DbUtils.getString(cursor, "first_name");
        lastName = DbUtils.getString(cursor, "last_name");
        pStreet1 = DbUtils.getString(cursor, "p_street1");
        pStreet2 = DbUtils.getString(cursor, "p_street2");
        pCity = DbUtils.getString(cursor, "p_city");
        pState = DbUtils.getString(cursor, "p_state");
        pCountry = DbUtils.getString(cursor, "p_country");
        pCode = DbUtils.getString(cursor, "p_code");
        vatName = DbUtils.getString(cursor, "vat_name");
        vatNumber = DbUtils.getString(cursor, "vat_number");
    }

    /**
     * Takes the server's copy of this estimate; local ids are looked up from the server ids and the
     * lines are merged with the stored ones.
     */
    public void update(final ContentResolver resolver, final EstimateModel model) {
        estimateId = model.getEstimateId();
        number = model.getNumber();
        // The model carries server ids for client and staff, and these are translated to local ids
        // through the Client and Staff tables.
        clientId = DbUtils.queryId(resolver, EvvivelContract.Client.CONTENT_URI, "client_id",
                model.getClientId());
        staffId = DbUtils.queryId(resolver, EvvivelContract.Staff.CONTENT_URI, "staff_id",
                model.getStaffId());
        // A missing amount or discount becomes zero here, unlike readFromCursor, which keeps
        // whatever DbUtils returns.
        total = model.getAmount() == null ? BigDecimal.ZERO : model.getAmount();
        discountPercent = model.getDiscount() == null ? BigDecimal.ZERO : model.getDiscount();
        currencyCode = model.getCurrencyCode();
        language = model.getLanguage();
        status = model.getStatus();
        issueDate = model.getDate();
        folder = model.getFolder();
        poNumber = model.getPoNumber();
        notes = model.getNotes();
        terms = model.getTerms();
        final LinksModel links = model.getLinks();
        // Without links, clientView and view keep their earlier values. The address block below
        // also keeps its values when there is no primary address.
        if (links != null) {
            clientView = links.getClientView();
            view = links.getView();
        }
        organization = model.getOrganization();
        firstName = model.getFirstName();
        lastName = model.getLastName();
        if (model.getPrimaryAddress() != null) {
            pStreet1 = model.getPrimaryAddress().getStreet1();
            pStreet2 = model.getPrimaryAddress().getStreet2();
            pCity = model.getPrimaryAddress().getCity();
            pState = model.getPrimaryAddress().getState();
            pCountry = model.getPrimaryAddress().getCountry();
            pCode = model.getPrimaryAddress().getCode();
        }
        vatName = model.getVatName();
        vatNumber = model.getVatNumber();
        // The lines are merged last, after every header field has been taken from the model.
        mergeLines(resolver, model.getLines());
    }

    @Override
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        // The column is left out while there is no server id, so an update does not overwrite a
        // stored estimate_id with null.
        if (estimateId != null) {
            values.put("estimate_id", estimateId);
        }
        values.put("number", number);
        values.put("client_id", clientId);
        values.put("staff_id", staffId);
        // toPlainString avoids exponent form, so a value built as 1E+3 is stored as "1000".
        values.put("amount", total == null ? null : total.toPlainString());
        values.put("discount", discountPercent == null ? null : discountPercent.toPlainString());
        values.put("currency_code", currencyCode);
        values.put("language", language);
        values.put("status", status);
        values.put("date", issueDate == null ? null : DateUtils.toEpochSeconds(issueDate));
        values.put("folder", folder);
        values.put("po_number", poNumber);
        values.put("notes", notes);
        values.put("terms", terms);
        values.put("client_view", clientView);
        values.put("view", view);
        values.put("organization", organization);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("p_street1", pStreet1);
        values.put("p_street2", pStreet2);
        values.put("p_city", pCity);
        values.put("p_state", pState);
        values.put("p_country", pCountry);
        values.put("p_code", pCode);
        values.put("vat_name", vatName);
        values.put("vat_number", vatNumber);
        return values;
    }

    @Override
    public void resetState() {
        // Only a draft moves to sent; every other status is left as it is.
        if ("draft".equals(status)) {
            status = "sent";
        }
    }

    @Override
    public boolean isNumberTaken(final ContentResolver resolver) {
        // The number is checked against the number column, and this row's record id is passed
        // along with it.
        return existsExcluding(resolver, ESTIMATE_URI, "number", getRecordId(), getNumber());
    }

    @Override
    protected void buildOperations(final int index, final List<ContentProviderOperation> operations) {
        // An estimate has no rows of its own beyond its lines and contacts.
    }

    @Override
    protected InvoiceEstimateBase getParent() {
        return original;
    }

    @Override
    protected String getClientIdColumn() {
        return "client_id";
    }

    @Override
    protected String getInvoiceIdColumn() {
        // Estimates use estimate_id both as the id column and as the column that ties a line to
        // its estimate.
        return "estimate_id";
    }

    @Override
    protected String getLineInvoiceColumn() {
        return "estimate_id";
    }

    @Override
    protected String getContactIdColumn() {
        return "contact_id";
    }

    @Override
    protected Uri getUri() {
        return ESTIMATE_URI;
    }

    @Override
    protected Uri getContactUri() {
        return EvvivelContract.EstimateContact.CONTENT_URI;
    }
}
