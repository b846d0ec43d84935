/*
 * Holds one expense row, with its amount, up to two named taxes and a billing status, and moves it
 * between a Cursor and ContentValues for the EvvivelContract.Expense provider. fromCursor loads a
 * row twice, once into the object and once into original, so hasChanges can later compare the
 * current fields against what was read. The no-argument constructor instead snapshots its zero
 * defaults through the copy constructor. The amount and tax-percent setters call recalculateTaxes,
 * which treats amount as tax-inclusive and derives both tax amounts from it. save inserts when id
 * is null and otherwise updates by _id.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.MoneyFormatter;
import common.billing.status.AppConstants;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;

public class Expense implements Persistable {
    private static final String TAG = FreshLog.tagFor(Expense.class);


    /**
     * Returns null when no row has this _id; otherwise builds the Expense from the first row.
     */
    public static Expense fetchById(ContentResolver contentResolver, int rowId) {
        Cursor cursor = contentResolver.query(EvvivelContract.Expense.CONTENT_URI, null,
                "_id = ?", new String[] { Integer.toString(rowId) }, null);

        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return Expense.fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Loads the current row twice, so original is a separate snapshot that later edits to the
     * returned object do not alter; hasChanges depends on this.
     */
    public static Expense fromCursor(Cursor cursor) {
        Expense expense = new Expense();
        expense.loadFromCursor(cursor);
        expense.original = new Expense();
        expense.original.loadFromCursor(cursor);
        return expense;
    }

    private Integer id;
    private Integer expenseId;
    private Integer staffId;
    private Integer categoryId;
    private Integer projectId;
    private Integer clientId;
    /**
     * Billing status code from AppConstants.BillingStatus, set by setBillable and setInvoice.
     */
    private Integer status;

    private String folder;
    private String notes;
    private String vendor;
    private Date date;
    private boolean hasReceipt;

    private String tax1Name;
    private String tax2Name;
    private BigDecimal amount;
    private BigDecimal tax1Amount;
    private BigDecimal tax2Amount;

    /**
     * When true, tax2 is charged on the base plus tax1 rather than on the base alone; see
     * recalculateTaxes.
     */
    private boolean compoundTax;
    private BigDecimal tax1Percent;
    private BigDecimal tax2Percent;

    /**
     * Snapshot that hasChanges and hasReceiptChanged compare against. The no-argument constructor
     * sets it to a copy of the defaults and fromCursor to the loaded row, while the copy
     * constructor leaves it null.
     */
    private Expense original;
    /**
     * Cached client, filled lazily by getBillable or directly by setBillable.
     */
    private Client billable;

    /**
     * Amounts and percentages start at zero rather than null, so recalculateTaxes and the
     * comparisons have values to work with; the snapshot is taken after these assignments, so a
     * fresh expense reports no changes until a field is set.
     */
    public Expense() {
        amount = BigDecimal.ZERO;
        tax1Amount = BigDecimal.ZERO;
        tax1Percent = BigDecimal.ZERO;

        tax2Amount = BigDecimal.ZERO;
        tax2Percent = BigDecimal.ZERO;

        original = new Expense(this);
    }

    /**
     * Copies every data field except original and billable; the referenced values, including the
     * Date, are shared rather than cloned.
     */
    public Expense(Expense expense) {
        id = expense.id;
        expenseId = expense.expenseId;
        amount = expense.amount;
        tax1Name = expense.tax1Name;
        tax1Amount = expense.tax1Amount;
        tax1Percent = expense.tax1Percent;
        tax2Name = expense.tax2Name;
        tax2Amount = expense.tax2Amount;
        tax2Percent = expense.tax2Percent;
        compoundTax = expense.compoundTax;
        projectId = expense.projectId;
        categoryId = expense.categoryId;
        date = expense.date;
        vendor = expense.vendor;
        notes = expense.notes;
        folder = expense.folder;
        status = expense.status;
        staffId = expense.staffId;
        hasReceipt = expense.hasReceipt;
        clientId = expense.clientId;
    }

    /**
     * Compares every data field except id and folder, so a change to either alone does not count
     * in hasChanges. Text uses TextUtils.isEmpty, so null equals "", and decimals use compareTo,
     * so 10.0 equals 10.00.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Expense.class != o.getClass()) {
            return false;
        }

        Expense expense = (Expense) o;

        if (categoryId != null ? !categoryId.equals(expense.categoryId) : expense.categoryId != null) {
            return false;
        }

        if (clientId != null ? !clientId.equals(expense.clientId) : expense.clientId != null) {
            return false;
        }

        if (expenseId != null ? !expenseId.equals(expense.expenseId) : expense.expenseId != null) {
            return false;
        }

        if (projectId != null ? !projectId.equals(expense.projectId) : expense.projectId != null) {
            return false;
        }

        if (staffId != null ? !staffId.equals(expense.staffId) : expense.staffId != null) {
            return false;
        }

        if (status != null ? !status.equals(expense.status) : expense.status != null) {
            return false;
        }

        if (hasReceipt != expense.hasReceipt) {
            return false;
        }

        if (date != null ? !date.equals(expense.date) : expense.date != null) {
            return false;
        }

        if (amount != null ? amount.compareTo(expense.amount) != 0 : expense.amount != null) {
            return false;
        }

        if (!TextUtils.isEmpty(notes) ? !notes.equals(expense.notes) : !TextUtils.isEmpty(expense.notes)) {
            return false;
        }

        if (tax1Amount != null ? tax1Amount.compareTo(expense.tax1Amount) != 0 : expense.tax1Amount != null) {
            return false;
        }

        if (!TextUtils.isEmpty(tax1Name) ? !tax1Name.equals(expense.tax1Name) : !TextUtils.isEmpty(expense.tax1Name)) {
            return false;
        }

        if (tax1Percent != null ? tax1Percent.compareTo(expense.tax1Percent) != 0 : expense.tax1Percent != null) {
            return false;
        }

        if (tax2Amount != null ? tax2Amount.compareTo(expense.tax2Amount) != 0 : expense.tax2Amount != null) {
            return false;
        }

        if (!TextUtils.isEmpty(tax2Name) ? !tax2Name.equals(expense.tax2Name) : !TextUtils.isEmpty(expense.tax2Name)) {
            return false;
        }

        if (tax2Percent != null ? tax2Percent.compareTo(expense.tax2Percent) != 0 : expense.tax2Percent != null) {
            return false;
        }

        if (compoundTax != expense.compoundTax) {
            return false;
        }

        if (!TextUtils.isEmpty(vendor) ? !vendor.equals(expense.vendor) : !TextUtils.isEmpty(expense.vendor)) {
            return false;
        }

        return true;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    /**
     * Calls Client.loadById only when nothing is cached and clientId is set; otherwise it returns
     * the cached client, which is null for an expense without a client.
     */
    public Client getBillable(ContentResolver contentResolver) {
        if (billable == null && clientId != null) {
            this.billable = Client.loadById(contentResolver, clientId);
        }

        return billable;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Date getDate() {
        return date;
    }

    public Integer getExpenseId() {
        return expenseId;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Uses the same fields as equals except compoundTax; decimalHash and textHash follow the
     * compareTo and isEmpty rules of equals, so equal expenses hash alike.
     */
    @Override
    public int hashCode() {
        int result = expenseId != null ? expenseId.hashCode() : 0;
        result = 31 * result + (staffId != null ? staffId.hashCode() : 0);
        result = 31 * result + (categoryId != null ? categoryId.hashCode() : 0);
        result = 31 * result + (projectId != null ? projectId.hashCode() : 0);
        result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
        result = 31 * result + decimalHash(amount);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + textHash(vendor);
        result = 31 * result + textHash(notes);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + textHash(tax1Name);
        result = 31 * result + decimalHash(tax1Percent);
        result = 31 * result + decimalHash(tax1Amount);
        result = 31 * result + textHash(tax2Name);
        result = 31 * result + decimalHash(tax2Percent);
        result = 31 * result + decimalHash(tax2Amount);
        result = 31 * result + (hasReceipt ? 1 : 0);
        return result;
    }

    /**
     * Strips trailing zeros so that 10.50 and 10.5, equal under compareTo, hash alike; any zero
     * returns 0 directly, so every scale of zero gives the same hash.
     */
    private static int decimalHash(BigDecimal value) {
        return value == null || value.signum() == 0 ? 0 : value.stripTrailingZeros().hashCode();
    }

    /**
     * null and "" both give 0, matching how equals treats empty text.
     */
    private static int textHash(String value) {
        return TextUtils.isEmpty(value) ? 0 : value.hashCode();
    }

    public boolean isCompoundTax() {
        return compoundTax;
    }

    public boolean hasReceipt() {
        return hasReceipt;
    }

    public Integer getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public BigDecimal getTax1Amount() {
        return tax1Amount;
    }

    public String getTax1Name() {
        return tax1Name;
    }

    public BigDecimal getTax2Amount() {
        return tax2Amount;
    }

    public String getTax2Name() {
        return tax2Name;
    }

    public String getVendor() {
        return vendor;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * True when any field compared by equals differs from the snapshot; with no snapshot,
     * equals(null) is false and this returns true.
     */
    public boolean hasChanges() {
        return !equals(original);
    }

    /**
     * Requires original to be non-null, which fromCursor and the no-argument constructor provide.
     */
    public boolean hasReceiptChanged() {
        return hasReceipt != original.hasReceipt;
    }

    // Derives the tax amounts from the tax-inclusive amount and the tax percentages.
    public void recalculateTaxes() {
        // A tax applies only when its name is non-empty; otherwise its fraction is taken as zero
        // and its amount is set to zero below.
        final boolean hasTax1 = !TextUtils.isEmpty(tax1Name);
        final boolean hasTax2 = !TextUtils.isEmpty(tax2Name);
        // Turns percentages into fractions; dividing by 100 always gives a terminating result, so
        // the exact divide cannot throw here.
        BigDecimal tax1PercentExpr = BigDecimal.valueOf(100);
        BigDecimal tax1PercentDec = hasTax1 ? tax1Percent.divide(tax1PercentExpr) : BigDecimal.ZERO;
        BigDecimal tax2PercentDec = hasTax2 ? tax2Percent.divide(tax1PercentExpr) : BigDecimal.ZERO;
        BigDecimal base = null;
        // Amount includes tax. Without compounding, base = amount / (1 + p1 + p2), e.g. 110 at 10%
        // with no tax2 gives 100. With compounding, tax2 also applies to tax1, so base = amount /
        // ((1 + p1)(1 + p2)); 115.50 at 10% and 5% gives 115.50 / 1.155 = 100.
        if (!isCompoundTax())
            base =
                    amount.divide(BigDecimal.ONE.add(tax1PercentDec.add(tax2PercentDec, MathContext.DECIMAL64),
                            MathContext.DECIMAL64), MathContext.DECIMAL64);
        else
            base = amount.divide(BigDecimal.ONE.add(tax1PercentDec, MathContext.DECIMAL64)
                            .multiply(BigDecimal.ONE.add(tax2PercentDec, MathContext.DECIMAL64), MathContext.DECIMAL64)
                            , MathContext.DECIMAL64);
        if (hasTax1) {
            // tax1 is base × p1, rounded by MoneyFormatter.roundToCents: 100 × 0.10 = 10.00.
            tax1Amount = MoneyFormatter.roundToCents(base.multiply(tax1PercentDec, MathContext.DECIMAL64));
        } else {
            tax1Amount = BigDecimal.ZERO;
        }

        // Without compounding, tax2 is simply base × p2, independent of tax1.
        if (hasTax2 && !isCompoundTax()) {
            tax2Amount = MoneyFormatter.roundToCents(base.multiply(tax2PercentDec, MathContext.DECIMAL64));
        } else if (hasTax2 && isCompoundTax()) {
            // The compound case uses the already rounded tax1, so tax1 must be computed first:
            // (100 + 10.00) × 0.05 = 5.50, and 100 + 10.00 + 5.50 restores 115.50.
            tax2Amount = MoneyFormatter.roundToCents((base.add(tax1Amount, MathContext.DECIMAL64)).multiply(
                    tax2PercentDec, MathContext.DECIMAL64));
        } else if (!hasTax2) {
            tax2Amount = BigDecimal.ZERO;
        }
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Reads the current row by column name; date is rebuilt from the stored long by
     * DateUtils.toDate, the counterpart of toEpochSeconds in toContentValues, and has_receipt is
     * true only for the value 1.
     */
    public void loadFromCursor(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.expenseId =
                DbUtils.getNullableInt(cursor, "expense_id");
        this.amount = DbUtils.getDecimal(cursor, "amount");
        this.tax1Name = cursor.getString(cursor.getColumnIndex("tax1_name"));
        this.tax1Amount = DbUtils.getDecimal(cursor, "tax1_amount");
        this.tax1Percent = DbUtils.getDecimal(cursor, "tax1_percent");
        this.tax2Name = cursor.getString(cursor.getColumnIndex("tax2_name"));
        this.tax2Amount = DbUtils.getDecimal(cursor, "tax2_amount");
        this.tax2Percent = DbUtils.getDecimal(cursor, "tax2_percent");
        this.compoundTax =
                DbUtils.getBoolean(cursor, "compound_tax", false);
        this.projectId = cursor.getInt(cursor.getColumnIndex("project_id"));
        this.categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
        this.date =
                DateUtils.toDate(cursor.getLong(cursor.getColumnIndex("date")));
        this.vendor = cursor.getString(cursor.getColumnIndex("vendor"));
        this.notes = cursor.getString(cursor.getColumnIndex("notes"));
        this.folder = cursor.getString(cursor.getColumnIndex("folder"));
        this.status = cursor.getInt(cursor.getColumnIndex("status"));
        this.staffId = cursor.getInt(cursor.getColumnIndex("staff_id"));
        this.hasReceipt =
                cursor.getInt(cursor.getColumnIndex("has_receipt")) == 1;
        int clientId =
                cursor.getInt(cursor.getColumnIndex("client_id"));
        // A stored 0 means no client, so it becomes null, the same state setBillable(null)
        // produces.
        this.clientId = clientId == 0 ? null : clientId;
    }

    /**
     * Changes status only when the invoice's client equals this expense's clientId: paid or
     * auto-paid invoices give RECOUPED and any other invoice status gives INVOICED. A different
     * client, or a null clientId, only logs a warning and leaves status unchanged.
     */
    public void setInvoice(Invoice invoice) {
        if (invoice.getClientId().equals(clientId)) {
            if (invoice.getStatus().equals("paid")
                    || invoice.getStatus().equals("auto-paid")) {
                status = AppConstants.BillingStatus.RECOUPED.getCode();
            } else {
                status = AppConstants.BillingStatus.INVOICED.getCode();
            }
        } else {
            FreshLog.logWarning(TAG, "Attempted to set an invoice on an expense which was not for the same client.");
        }
    }

    /**
     * Re-derives both tax amounts from the new total, as the percent setters also do; the tax-name
     * setters and setCompoundTax do not, so the tax amounts reflect those changes only after a
     * later recalculation.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        recalculateTaxes();
    }

    /**
     * Keeps clientId and status in step with the client: null clears clientId and sets
     * NOT_ASSIGNED, and a client supplies its row id and sets UNBILLED.
     */
    public void setBillable(Client billable) {
        this.billable = billable;

        if (billable == null) {
            clientId = null;
            status = AppConstants.BillingStatus.NOT_ASSIGNED.getCode();
        } else {
            clientId = billable.getRowId();
            status = AppConstants.BillingStatus.UNBILLED.getCode();
        }
    }

    public void setCompoundTax(boolean compoundTax) {
        this.compoundTax = compoundTax;
    }

    public void setProjectId(Integer projectId) {
        // -1 is stored as null, the same as having no project.
        this.projectId = projectId == null || projectId == -1 ? null : projectId;
    }

    public void setTax1Name(String name) {
        this.tax1Name = name;
    }

    public void setTax1Percent(BigDecimal taxPercent) {
        this.tax1Percent = taxPercent;
        recalculateTaxes();
    }

    public void setTax2Name(String name) {
        this.tax2Name = name;
    }

    public void setTax2Percent(BigDecimal tax2Percent) {
        this.tax2Percent = tax2Percent;
        recalculateTaxes();
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * id is not written. Decimals are written as plain strings and only when non-null, so a null
     * decimal leaves its column out entirely; date is written as epoch seconds and the booleans as
     * 1 or 0.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("staff_id", staffId);
        values.put("category_id", categoryId);
        values.put("project_id", projectId);
        values.put("client_id", clientId);
        values.put("status", status);
        if (amount != null)
            values.put("amount", amount.toPlainString());
        values.put("date", date == null ? null : DateUtils.toEpochSeconds(date));
        values.put("vendor", vendor);
        values.put("notes", notes);
        values.put("folder", folder);
        values.put("tax1_name", tax1Name);
        if (tax1Amount != null)
            values.put("tax1_amount", tax1Amount.toPlainString());
        if (tax1Percent != null)
            values.put("tax1_percent", tax1Percent.toPlainString());
        values.put("tax2_name", tax2Name);
        if (tax2Amount != null)
            values.put("tax2_amount", tax2Amount.toPlainString());
        if (tax2Percent != null)
            values.put("tax2_percent", tax2Percent.toPlainString());
        values.put("compound_tax", compoundTax ? 1 : 0);
        values.put("has_receipt", hasReceipt ? 1 : 0);
        return values;
    }

    /**
     * On insert it flags state_create and forces folder to "active" whatever was set, then parses
     * the new id from the last path segment of the returned Uri; zero or less returns -1 and
     * leaves id null. On update it flags state_update, returns -1 if more than one row changed and
     * otherwise returns the id, even when no row matched.
     */
    public int save(ContentResolver contentResolver) throws RemoteException, OperationApplicationException {
        ContentValues values = toContentValues();
        int affectedRows = -1;
        if (id == null) {
            values.put("state_create", 1);
            values.put("folder", "active");
            Uri insertUri = contentResolver.insert(EvvivelContract.Expense.CONTENT_URI, values);
            String segmentPath = insertUri.getLastPathSegment();
            affectedRows = Integer.parseInt(segmentPath);
            if (affectedRows <= 0) {
                return -1;
            }
            id = affectedRows;
        } else {
            values.put("state_update", 1);
            affectedRows = contentResolver.update(EvvivelContract.Expense.CONTENT_URI, values,
                    "_id = ?", new String[] { Integer.toString(id) });
            if (affectedRows > 1) {
                return -1;
            }
        }
        return id;
    }

    public void setDate(Date date) {
        this.date = date;
    }
    
    public void setHasReceipt(boolean hasReceipt) {
        this.hasReceipt = hasReceipt;
    }
    
    public void setStaffId(Integer staffId) {
        this.staffId = staffId;
    }
    
    public void setNotes(String notes) {
        this.notes = notes;
        
    }
}
