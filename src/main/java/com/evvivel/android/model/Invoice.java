/*
 * Models an invoice kept in the local content provider, built from a database cursor, from a
 * server InvoiceModel, from an estimate or as a blank draft. fromCursor and fromModel also build a
 * second instance from the same source as the original snapshot; isModified compares the invoice
 * with it through equals, getParent hands it to the base class, and loadGateways mirrors the
 * stored gateway links into it. Gateways and payments are loaded lazily from the resolver on first
 * use, and addPayment recomputes paid, the totals and the status. save runs the base save, then
 * links line expenses to this invoice, then marks the source estimate invoiced. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.evvivel.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.IntegerListUtils;
import com.evvivel.android.util.MoneyFormatter;
import com.evvivel.android.util.ParcelUtils;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.models.LinksModel;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adds payment amounts, the remote invoice id, the recurring id, the gateway links and the PayPal
 * flag to the shared invoice and estimate base.
 */
public class Invoice extends InvoiceEstimateBase {

    /**
     * Required by the Parcelable contract so invoices can be rebuilt from a Parcel.
     */
    public static final Parcelable.Creator<Invoice> CREATOR = new InvoiceCreator();
    private static final Uri INVOICE_URI = EvvivelContract.Invoice.CONTENT_URI;
    private static final String TAG = FreshLog.tagFor(Invoice.class);
    /**
     * Starts at zero, and the setters map null to zero, but readFromCursor and the Parcel
     * constructor assign helper results without that mapping, which is why the getters,
     * calculateTotals, toContentValues, equals and hashCode still check for null.
     */
    private BigDecimal paid = BigDecimal.ZERO;
    private BigDecimal amountOutstanding = BigDecimal.ZERO;
    /**
     * Set from InvoiceModel.getInvoiceId and stored in the invoice_id column, separate from the
     * local row id recordId; null until a model has supplied it.
     */
    private Integer invoiceId;
    private Integer recurringId;
    /**
     * A null value for gateways or payments means not loaded yet; every accessor below loads from
     * the resolver before touching the list.
     */
    private List<Gateway> gateways;
    private List<Payment> payments;
    /**
     * Snapshot used for change detection; stays null for invoices made by the estimate
     * constructor, the copy constructor or the Parcel constructor.
     */
    private Invoice original;
    protected boolean paypalBusinessSelected;

    /**
     * Used by fromCursor and fromModel, which fill every field right after construction.
     */
    protected Invoice() {
    }

    /**
     * Copies the base state and the four invoice values only, so the copy has gateways, payments
     * and original unset and paypalBusinessSelected false.
     */
    public Invoice(final Invoice other) {
        super(other);
        this.invoiceId = other.invoiceId;
        recurringId = other.recurringId;
        paid = other.paid;
        amountOutstanding = other.amountOutstanding;
    }

    /**
     * Builds a blank draft in the active folder dated now, with terms from the default invoice
     * term when one exists.
     */
    public Invoice(final ContentResolver resolver, final Integer staffId, final String currencyCode) {
        this.staffId = staffId;
        this.currencyCode = currencyCode;
        status = "draft";
        folder = "active";
        issueDate = new Date();

        final DefaultTerm defaultTerm = DefaultTerm.fetchByType(resolver, DefaultTerm.TermType.INVOICE.toString());
        if (defaultTerm != null) {
            terms = defaultTerm.getMessage();
        }
        // Taken last so the snapshot holds these defaults and isModified reports only later edits.
        original = new Invoice(this);
    }

    /**
     * Clearing recordId and number makes the copy save as a new row with a fresh number, while
     * estimateId keeps the link that markEstimateInvoiced uses after saving.
     */
    public Invoice(final ContentResolver resolver, final Estimate estimate) {
        super(estimate);
        recordId = null;
        estimateId = estimate.getRecordId();
        number = null;
        amountOutstanding = estimate.total;
        status = "draft";
        issueDate = new Date();
        final DefaultTerm defaultTerm = DefaultTerm.fetchByType(resolver, DefaultTerm.TermType.INVOICE.toString());
        // Unlike the blank constructor, this replaces the estimate's terms with null when no
        // default invoice term exists.
        terms = (defaultTerm == null) ? null : defaultTerm.getMessage();

        // No original snapshot is set here, so isModified compares against null and reports true
        // for such an invoice.
        loadLines(resolver);
    }

    /**
     * Looks up by local row id, reads only the first matching row, and returns null when none
     * match; the cursor is closed in every case.
     */
    public static Invoice findById(final ContentResolver resolver, final int id) {
        final Cursor c = resolver.query(EvvivelContract.Invoice.CONTENT_URI, null,
                "_id = ?", new String[]{Integer.toString(id)}, null);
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
     * Same as findById but matches the invoice_id column, the remote id, instead of the local _id.
     */
    public static Invoice findByInvoiceId(final ContentResolver resolver, final int id) {
        final Cursor c = resolver.query(EvvivelContract.Invoice.CONTENT_URI, null,
                "invoice_id = ?", new String[]{Integer.toString(id)},
                null);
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
     * The cursor must already be positioned on a row; it is read into two separate instances so
     * edits to the returned invoice never reach its snapshot.
     */
    public static Invoice fromCursor(final Cursor cursor) {
        final Invoice invoice = new Invoice();
        invoice.readFromCursor(cursor);
        invoice.original = new Invoice();
        invoice.original.readFromCursor(cursor);
        return invoice;
    }

    /**
     * Each readFromModel call repeats the id lookups and the line merge against the resolver, once
     * for the invoice and once for its snapshot.
     */
    public static Invoice fromModel(final ContentResolver resolver, final InvoiceModel invoiceModel) {
        final Invoice invoice = new Invoice();
        invoice.readFromModel(resolver, invoiceModel);
        invoice.original = new Invoice();
        invoice.original.readFromModel(resolver, invoiceModel);
        return invoice;
    }

    /**
     * Loads the stored links first so that adding to an unloaded invoice does not drop them;
     * duplicates are not checked.
     */
    public void addGateway(final ContentResolver resolver, final Gateway gateway) {
        if (gateways == null) {
            loadGateways(resolver);
        }
        gateways.add(gateway);
    }

    /**
     * The duplicate check runs only for payments whose expenseId is set and relies on
     * Payment.equals; any other payment is always appended.
     */
    public void addPayment(final ContentResolver resolver, final Payment payment) {
        if (payments == null) {
            loadPayments(resolver);
        }
        if (payment.getExpenseId() != null && payments.contains(payment)) {
            throw new IllegalArgumentException("Payment is already included on this invoice.");
        }
        payments.add(payment);
        // paid is rebuilt as the sum of every payment rather than incremented, using 16
        // significant digits from DECIMAL64.
        paid = BigDecimal.ZERO;
        for (final Payment item : payments) {
            paid = paid.add(item.getAmount(), MathContext.DECIMAL64);
        }
        calculateTotals();

        // With total 100, a paid sum of 100 or 120 sets "paid" and 40 sets "partial"; a sum of 0
        // leaves the status as it was.
        if (total.compareTo(paid) <= 0) {
            status = "paid";
        } else if (paid.compareTo(BigDecimal.ZERO) > 0) {
            status = "partial";
        }
    }

    @Override
    protected void buildOperations(final int index, final List<ContentProviderOperation> ops) {
        // Gateways that were never loaded have not been changed, so no link operations are added
        // and the stored links stay as they are.
        if (gateways == null) {
            return;
        }

        // Links are replaced wholesale: deleting every stored link for this row first means
        // removed gateways disappear and re-added ones are not duplicated.
        if (recordId != null) {
            final ContentProviderOperation.Builder invoiceGateways = ContentProviderOperation.newDelete(
                    EvvivelContract.InvoiceGateway.CONTENT_URI)
                    .withSelection("invoice_id = ?",
                            new String[]{Integer.toString(recordId)});
            ops.add(invoiceGateways.build());
        }
        for (final Gateway gateway : gateways) {
            ContentProviderOperation.Builder invoiceGateway = ContentProviderOperation.newInsert(
                    EvvivelContract.InvoiceGateway.CONTENT_URI)
                    .withValue("gateway_id", gateway.getId());
            if (recordId != null) {
                invoiceGateway = invoiceGateway.withValue("invoice_id", recordId);
            } else {
                // A new invoice gets its id from the insert operation at this index.
                invoiceGateway = invoiceGateway.withValueBackReference("invoice_id",
                        index);
            }
            ops.add(invoiceGateway.build());
        }
    }

    @Override
    public boolean isNumberTaken(final ContentResolver resolver) {
        return existsExcluding(resolver, INVOICE_URI, "invoice_number", getRecordId(),
                getNumber());
    }

    /**
     * The base computes total first; paid is then subtracted from it, and only amountOutstanding
     * is rounded to cents, so total 100.00 with paid 40 gives 60.00 for both amountDue and
     * amountOutstanding.
     */
    @Override
    public void calculateTotals() {
        super.calculateTotals();
        if (paid != null) {
            amountDue = total.subtract(paid, MathContext.DECIMAL64);
            amountOutstanding = total.subtract(paid, MathContext.DECIMAL64);
            amountOutstanding = MoneyFormatter.roundToCents(amountOutstanding);
        } else {
            // With paid null, amountDue keeps its previous value and amountOutstanding becomes a
            // new BigDecimal equal to total.
            amountOutstanding = new BigDecimal(total.toPlainString());
        }
    }

    /**
     * Decimals are stored as plain strings without exponents, dates as epoch seconds through
     * DateUtils, and the PayPal flag as 1 or 0; recordId is not part of the values.
     */
    @Override
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("estimate_id", estimateId);
        values.put("invoice_number", number);
        values.put("client_id", clientId);
        values.put("staff_id", staffId);
        values.put("amount", total == null ? null : total.toPlainString());
        values.put("discount",
                discountPercent == null ? null : discountPercent.toPlainString());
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
        values.put("edit", edit);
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
        values.put("updated",
                updatedDate == null ? null : DateUtils.toEpochSeconds(updatedDate));
        values.put("paypal_business_selected", paypalBusinessSelected ? 1 : 0);
        // invoice_id is only put when known, so saving an instance without it leaves the stored
        // column untouched on update; recurring_id is always written, null included.
        if (invoiceId != null) {
            values.put("invoice_id", invoiceId);
        }
        values.put("recurring_id", recurringId);
        values.put("paid", paid == null ? null : paid.toPlainString());
        values.put("amount_outstanding", amountOutstanding == null ? null
                : amountOutstanding.toPlainString());
        return values;
    }

    /**
     * The base save runs first so the row exists before expenses are pointed at this invoice and
     * the estimate is updated; both follow-up steps log their failures instead of throwing.
     */
    @Override
    public int save(final ContentResolver resolver) throws RemoteException, OperationApplicationException {
        super.save(resolver);
        updateExpenseStatus(resolver);
        markEstimateInvoiced(resolver);
        return recordId;
    }

    /**
     * Decimals are compared with compareTo, so 5.0 equals 5.00; payments and the original snapshot
     * are not compared, and the class must match exactly, so a subclass instance never equals an
     * Invoice.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Invoice.class != o.getClass()) {
            return false;
        }
        final Invoice invoice = (Invoice) o;

        if (invoiceId != null ? !invoiceId.equals(invoice.invoiceId) : invoice.invoiceId != null) {
            return false;
        }
        if (amountOutstanding != null ? amountOutstanding.compareTo(invoice.amountOutstanding) != 0
                : invoice.amountOutstanding != null) {
            return false;
        }
        if (paid != null ? paid.compareTo(invoice.paid) != 0 : invoice.paid != null) {
            return false;
        }
        if (recurringId != null ? !recurringId.equals(invoice.recurringId) : invoice.recurringId != null) {
            return false;
        }
        // Uses List.equals, so the same gateways in another order count as a change.
        if (gateways != null ? !gateways.equals(invoice.gateways) : invoice.gateways != null) {
            return false;
        }
        if (paypalBusinessSelected != invoice.paypalBusinessSelected) {
            return false;
        }
        return super.equals(o);
    }

    /**
     * Mirrors equals: the same fields are combined in the usual 31 times running result pattern.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (invoiceId != null ? invoiceId.hashCode() : 0);
        result = 31 * result + (recurringId != null ? recurringId.hashCode() : 0);
        // stripTrailingZeros makes 5.0 and 5.00 hash alike, matching the compareTo test in equals;
        // zero of any scale hashes as 0 because stripTrailingZeros does not normalize zero's scale
        // on every Java version.
        result = 31 * result + (paid != null && paid.signum() != 0 ? paid.stripTrailingZeros().hashCode() : 0);
        result = 31 * result + (amountOutstanding != null && amountOutstanding.signum() != 0
                ? amountOutstanding.stripTrailingZeros().hashCode() : 0);
        result = 31 * result + (gateways != null ? gateways.hashCode() : 0);
        result = 31 * result + (paypalBusinessSelected ? 1 : 0);
        return result;
    }

    /**
     * Content URI of this row, built by appending recordId; null while the invoice is unsaved.
     */
    public Uri getInvoiceUri() {
        if (recordId != null) {
            return INVOICE_URI.buildUpon().appendPath(Integer.toString(recordId)).build();
        }
        return null;
    }

    public List<Gateway> getGateways(final ContentResolver resolver) {
        if (gateways == null) {
            loadGateways(resolver);
        }

        return gateways;
    }

    /**
     * The ids keep the order of the gateways list.
     */
    public ArrayList<Integer> getGatewayIds(final ContentResolver resolver) {
        if (gateways == null) {
            loadGateways(resolver);
        }
        final ArrayList<Integer> ids = new ArrayList<>();
        for (final Gateway gateway : gateways) {
            ids.add(gateway.getId());
        }
        return ids;
    }

    /**
     * Null-safe read: callers get zero rather than null.
     */
    public BigDecimal getPaid() {
        return paid == null ? BigDecimal.ZERO : paid;
    }

    public BigDecimal getAmountOutstanding() {
        return amountOutstanding == null ? BigDecimal.ZERO : amountOutstanding;
    }

    public Integer getInvoiceId() {
        return invoiceId;
    }

    /**
     * What is left to pay, once the server knows the invoice; null before, as it cannot be paid
     * yet.
     */
    public BigDecimal getPendingPayment() {
        return invoiceId == null ? null : getAmountOutstanding();
    }

    /**
     * Loads on first call and then returns the same cached list, so later changes stored by others
     * are not seen.
     */
    public List<Payment> getPayments(final ContentResolver resolver) {
        if (payments == null) {
            loadPayments(resolver);
        }
        return payments;
    }

    /**
     * A change only to payments counts when it alters paid, amountOutstanding or status, since
     * equals does not compare the payment list.
     */
    public boolean isModified() {
        return !equals(original);
    }

    public boolean isPaypalBusinessSelected() {
        return paypalBusinessSelected;
    }

    /**
     * Assigns the next free invoice number through the base findNextNumber, ordered by the updated
     * column, and copies it into the snapshot so the new number alone is not reported as a change.
     */
    public void loadLines(final ContentResolver resolver) {
        number = findNextNumber(resolver, INVOICE_URI, "invoice_number",
                "updated");
        if (getParent() != null) {
            getParent().number = number;
        }
    }

    public void removeGateway(final ContentResolver resolver, final Gateway paymentGateway) {
        if (gateways == null) {
            loadGateways(resolver);
        }
        gateways.remove(paymentGateway);
    }

    /**
     * Moves a draft to sent; any other status is left as it is.
     */
    @Override
    public void resetState() {
        if ("draft".equals(status)) {
            status = "sent";
        }
    }

    /**
     * Reads the current row by column name; dates come back from epoch seconds, and lines,
     * gateways and payments are not read here.
     */
    public void readFromCursor(final Cursor cursor) {
        recordId = cursor.getInt(cursor.getColumnIndex("_id"));
        estimateId = DbUtils.getNullableInt(cursor, "estimate_id");
        number = cursor.getString(cursor.getColumnIndex("invoice_number"));
        clientId = DbUtils.getNullableInt(cursor, "client_id");
        staffId = DbUtils.getNullableInt(cursor, "staff_id");
        total = DbUtils.getDecimal(cursor, "amount");
        discountPercent = DbUtils.getDecimal(cursor, "discount");
        currencyCode = cursor.getString(cursor.getColumnIndex("currency_code"));
        language = cursor.getString(cursor.getColumnIndex("language"));
        status = cursor.getString(cursor.getColumnIndex("status"));
        issueDate = DateUtils.toDate(cursor.getLong(cursor.getColumnIndex("date")));
        folder = cursor.getString(cursor.getColumnIndex("folder"));
        poNumber = cursor.getString(cursor.getColumnIndex("po_number"));
        notes = cursor.getString(cursor.getColumnIndex("notes"));
        terms = cursor.getString(cursor.getColumnIndex("terms"));
        clientView = cursor.getString(cursor.getColumnIndex("client_view"));
        view = cursor.getString(cursor.getColumnIndex("view"));
        edit = cursor.getString(cursor.getColumnIndex("edit"));
        organization = cursor.getString(cursor.getColumnIndex("organization"));
        firstName = cursor.getString(cursor.getColumnIndex("first_name"));
        lastName = cursor.getString(cursor.getColumnIndex("last_name"));
        pStreet1 = cursor.getString(cursor.getColumnIndex("p_street1"));
        pStreet2 = cursor.getString(cursor.getColumnIndex("p_street2"));
        pCity = cursor.getString(cursor.getColumnIndex("p_city"));
        pState = cursor.getString(cursor.getColumnIndex("p_state"));
        pCountry = cursor.getString(cursor.getColumnIndex("p_country"));
        pCode = cursor.getString(cursor.getColumnIndex("p_code"));
        vatName = cursor.getString(cursor.getColumnIndex("vat_name"));
        vatNumber = cursor.getString(cursor.getColumnIndex("vat_number"));
        updatedDate = DateUtils.toDate(cursor.getLong(cursor.getColumnIndex("updated")));
        // Only a stored value of exactly 1 selects PayPal business; any other value reads as
        // false.
        paypalBusinessSelected = DbUtils.getInt(cursor,
                "paypal_business_selected") == 1;
        invoiceId = DbUtils.getNullableInt(cursor, "invoice_id");
        recurringId = DbUtils.getNullableInt(cursor, "recurring_id");
        paid = DbUtils.getDecimal(cursor, "paid");
        amountOutstanding = DbUtils.getDecimal(cursor, "amount_outstanding");
    }

    /**
     * Remote ids for estimate, client and staff are turned into local row ids with DbUtils.queryId
     * on their own tables.
     */
    public void readFromModel(final ContentResolver resolver, final InvoiceModel invoiceModel) {

        estimateId = DbUtils.queryId(resolver, EvvivelContract.Estimate.CONTENT_URI,
                "estimate_id", invoiceModel.getEstimateId());
        number = invoiceModel.getInvoiceNumber();
        clientId = DbUtils.queryId(resolver, EvvivelContract.Client.CONTENT_URI,
                "client_id", invoiceModel.getClientId());
        staffId = DbUtils.queryId(resolver, EvvivelContract.Staff.CONTENT_URI,
                "staff_id", invoiceModel.getStaffId());
        // Missing amount, discount, paid and outstanding values become zero, and a missing status
        // becomes draft.
        total = invoiceModel.getAmount() == null ? BigDecimal.ZERO : invoiceModel.getAmount();
        discountPercent = invoiceModel.getDiscount() == null ? BigDecimal.ZERO :
                invoiceModel.getDiscount();
        currencyCode = invoiceModel.getCurrencyCode();
        language = invoiceModel.getLanguage();
        status = invoiceModel.getStatus() == null ? "draft" : invoiceModel.getStatus();
        issueDate = invoiceModel.getDate();
        folder = invoiceModel.getFolder();
        poNumber = invoiceModel.getPoNumber();
        notes = invoiceModel.getNotes();
        terms = invoiceModel.getTerms();
        final LinksModel links = invoiceModel.getLinks();
        // Link and address fields are only overwritten when the model carries them, so on a reused
        // instance earlier values survive otherwise.
        if (links != null) {
            clientView = links.getClientView();
            view = links.getView();
            edit = links.getEdit();
        }
        organization = invoiceModel.getOrganization();
        firstName = invoiceModel.getFirstName();
        lastName = invoiceModel.getLastName();
        if (invoiceModel.getPrimaryAddress() != null) {
            pStreet1 = invoiceModel.getPrimaryAddress().getStreet1();
            pStreet2 = invoiceModel.getPrimaryAddress().getStreet2();
            pCity = invoiceModel.getPrimaryAddress().getCity();
            pState = invoiceModel.getPrimaryAddress().getState();
            pCountry = invoiceModel.getPrimaryAddress().getCountry();
            pCode = invoiceModel.getPrimaryAddress().getCode();
        }
        vatName = invoiceModel.getVatName();
        vatNumber = invoiceModel.getVatNumber();
        updatedDate = invoiceModel.getUpdated();
        invoiceId = invoiceModel.getInvoiceId();
        recurringId = invoiceModel.getRecurringId();
        paid = invoiceModel.getPaid() == null ? BigDecimal.ZERO : invoiceModel.getPaid();
        amountOutstanding = (invoiceModel.getAmountOutstanding() == null) ?
                BigDecimal.ZERO : invoiceModel.getAmountOutstanding();

        // Lines are merged last, after every header field is set.
        mergeLines(resolver, invoiceModel.getLines());
    }

    /**
     * Null is stored as zero, the same rule setPaid follows.
     */
    public void setAmountOutstanding(final BigDecimal amountOutstanding) {
        this.amountOutstanding = amountOutstanding == null ? BigDecimal.ZERO : amountOutstanding;
    }

    /**
     * Reads in the order writeToParcel writes: the base fields, invoiceId, recurringId, paid and
     * then amountOutstanding; gateways, payments, original and paypalBusinessSelected are not in
     * the parcel, so an unparcelled invoice has them at their defaults.
     */
    protected Invoice(final Parcel in) {
        super(in);
        invoiceId = ParcelUtils.readInteger(in);
        recurringId = ParcelUtils.readInteger(in);
        paid = ParcelUtils.readBigDecimal(in);
        amountOutstanding = ParcelUtils.readBigDecimal(in);
    }

    /**
     * Loading first fills the snapshot's gateways with the stored links, so isModified compares
     * the new selection against what is stored before the list is replaced.
     */
    public void setGatewayIds(final ContentResolver resolver, final ArrayList<Integer> gatewayIds) {
        if (gateways == null) {
            loadGateways(resolver);
        }
        gateways = Gateway.findByIds(resolver, IntegerListUtils.toIntArray(gatewayIds));
    }

    public void setInvoiceId(final Integer invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setPaid(final BigDecimal paid) {
        this.paid = (paid == null) ? BigDecimal.ZERO : paid;
    }

    public void setPaypalBusinessSelected(final boolean paypalBusinessSelected) {
        this.paypalBusinessSelected = paypalBusinessSelected;
    }

    /**
     * These hooks give the shared base code the invoice columns and URIs; both the invoice id
     * column and the line link column are invoice_id.
     */
    @Override
    protected String getClientIdColumn() {
        return "client_id";
    }

    @Override
    protected String getInvoiceIdColumn() {
        return "invoice_id";
    }

    @Override
    protected String getLineInvoiceColumn() {
        return "invoice_id";
    }

    @Override
    protected String getContactIdColumn() {
        return "contact_id";
    }

    @Override
    protected Uri getUri() {
        return INVOICE_URI;
    }

    /**
     * Returns the snapshot, which the base class and loadLines update together with this invoice.
     */
    @Override
    protected InvoiceEstimateBase getParent() {
        return original;
    }

    /**
     * Must stay in step with the Parcel constructor; reordering either side shifts every later
     * field.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeInteger(dest, invoiceId);
        ParcelUtils.writeInteger(dest, recurringId);
        ParcelUtils.writeBigDecimal(dest, paid);
        ParcelUtils.writeBigDecimal(dest, amountOutstanding);
    }

    @Override
    protected Uri getContactUri() {
        return EvvivelContract.InvoiceContact.CONTENT_URI;
    }

    /**
     * An unsaved invoice has no stored links, so both it and its snapshot start from empty lists.
     */
    private void loadGateways(final ContentResolver resolver) {
        if (recordId == null) {
            gateways = new ArrayList<>();
            if (original != null) {
                original.gateways = new ArrayList<>();
            }
            return;
        }

        // Two queries are needed: the link table gives gateway ids, and the gateway table gives
        // the rows, in that query's order rather than the link order.
        final String[] projection = {"gateway_id"};
        final String id = Integer.toString(recordId);
        final Cursor query = resolver.query(EvvivelContract.InvoiceGateway.CONTENT_URI,
                projection, "invoice_id = ?",
                new String[]{id}, null);
        final int[] gatewayIds;
        try {
            // The array is sized from the row count, so each link fills exactly one slot.
            gatewayIds = new int[query.getCount()];
            int i = 0;
            final int gatewayIdIndex = query.getColumnIndex("gateway_id");
            while (query.moveToNext()) {
                gatewayIds[i] = query.getInt(gatewayIdIndex);
                i++;
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }

        final String query1 = DbUtils.buildInClause("_id", gatewayIds);

        final Cursor c = resolver.query(EvvivelContract.Gateway.CONTENT_URI, null, query1, null,
                null);
        try {
            gateways = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                gateways.add(Gateway.fromCursor(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // The snapshot gets its own copy of the list so later add and remove calls on this invoice
        // do not change it.
        if (original != null) {
            original.gateways = new ArrayList<>(gateways);
        }
    }

    private void loadPayments(final ContentResolver resolver) {
        // An unsaved invoice has no stored payments, so it starts from an empty list.
        payments = new ArrayList<>();
        if (recordId == null) {
            return;
        }
        // Every payment row whose invoice_id equals this local row id is added in cursor order.
        final Cursor query = resolver.query(EvvivelContract.Payment.CONTENT_URI, null,
                "invoice_id = ?", new String[]{recordId.toString()}, null);
        try {
            while (query.moveToNext()) {
                final Payment payment = Payment.fromCursor(query);
                payments.add(payment);
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Drafts leave the estimate alone; otherwise the linked estimate, when it still exists, is set
     * to invoiced and saved, and a failed save is only logged.
     */
    private void markEstimateInvoiced(final ContentResolver resolver) {
        if ("draft".equals(status)) {
            return;
        }

        InvoiceEstimateBase estimate = null;
        if (estimateId != null) {
            estimate = Estimate.findById(resolver, estimateId);
        }
        if (estimate == null) {
            return;
        }

        estimate.setStatus("invoiced");
        try {
            estimate.save(resolver);
        } catch (Exception e) {
            FreshLog.logError(TAG, "Failed to update Estimate Status from Invoice", e);
        }
    }

    /**
     * Collects expense ids from lines that carry one, points each matching expense at this invoice
     * and saves only those reporting changes; any failure is logged and the remaining expenses are
     * skipped.
     */
    private void updateExpenseStatus(final ContentResolver resolver) {
        if (lines == null) {
            return;
        }

        final ArrayList<Integer> expenseIds = new ArrayList<>();
        for (final Line line : lines) {
            if (line.getExpenseId() != null) {
                expenseIds.add(line.getExpenseId());
            }
        }

        final Cursor expenses = resolver.query(EvvivelContract.Expense.CONTENT_URI, null,
                DbUtils.buildInClause("_id",
                        IntegerListUtils.toIntArray(expenseIds), false),
                null, null);
        try {
            while (expenses.moveToNext()) {
                final Expense expense = Expense.fromCursor(expenses);
                expense.setInvoice(this);

                if (expense.hasChanges()) {
                    expense.save(resolver);
                }
            }
        } catch (Exception e) {
            FreshLog.logError(TAG, "Failed to update Expense Status from Invoice", e);
        } finally {
            if (expenses != null) {
                expenses.close();
            }
        }
    }
}
