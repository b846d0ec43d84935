/*
 * Models the shared part of an invoice or estimate: header fields, client address, money totals, a
 * lazily loaded list of lines and a cached list of contact ids. Lines are loaded from the line
 * table on first use, edited in memory through addLine, removeLine or mergeLines, and the removed
 * ones are held back so that save can delete them. calculateTotals needs the lines loaded and
 * derives subtotal, per-name taxes, discount, total and amount due from them. save turns the
 * header, the contact links, the lines, their time-entry links and any subclass operations into
 * one provider batch, in that order, wiring new rows together by back-reference to the first
 * operation. Subclasses supply the table URIs, column names, a parent record and their own extra
 * operations.
 */
package com.evvivel.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.IntegerListUtils;
import com.evvivel.android.util.MoneyFormatter;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.ParcelUtils;
import com.evvivel.client.models.LineModel;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Shared state and persistence for invoices and estimates. The header fields, the lines and the
 * linked contacts are saved together in one provider batch.
 */
public abstract class InvoiceEstimateBase
    implements Persistable, Parcelable
{
    /**
     * Divisor that turns a percentage into a fraction in calculateTotals, so 10 percent of 150 is
     * 150 * 10 / 100 = 15.
     */
    private final static BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * Totals start at zero so the getters return a number before calculateTotals has run;
     * calculateTotals overwrites all of them.
     */
    protected BigDecimal total = BigDecimal.ZERO;

    protected Date updatedDate;

    protected Integer clientId;

    protected String vatNumber;

    protected String clientView;

    protected String pStreet1;

    /**
     * Rate per tax name, filled by calculateTotals from the first line that uses each name; null
     * until then.
     */
    protected Map<String, BigDecimal> taxRates;

    protected String poNumber;

    protected BigDecimal taxAmount = BigDecimal.ZERO;

    protected String pCity;

    protected String firstName;

    protected Date issueDate;

    protected BigDecimal discountAmount = BigDecimal.ZERO;

    protected Integer estimateId;

    protected String folder;

    protected String status;

    protected String pState;

    protected String notes;

    protected String number;

    protected String terms;

    protected Integer recordId;

    protected BigDecimal subtotal = BigDecimal.ZERO;

    protected String lastName;

    protected String language;

    protected BigDecimal amountDue = BigDecimal.ZERO;

    protected String view;

    protected Integer staffId;

    protected String pStreet2;

    protected String currencyCode;

    protected String vatName;

    protected String edit;

    protected String pCode;

    protected String pCountry;

    protected String organization;

    /**
     * Summed tax per tax name after calculateTotals; the tax1 and tax2 amounts of all lines go
     * into one entry when they share a name.
     */
    protected Map<String, BigDecimal> taxAmounts;

    protected BigDecimal discountPercent = BigDecimal.ZERO;

    /**
     * Null means the lines were never loaded; getLines, addLine and removeLine load them first,
     * while calculateTotals throws instead.
     */
    protected List<Line> lines;

    /**
     * Lines taken out since the last load; save deletes the ones that already have a local id,
     * together with their time-entry links.
     */
    protected List<Line> removedLines;

    /**
     * Null means the links were never read or set; save then leaves stored links alone for an
     * existing record and links a new one to contact id 0.
     */
    protected List<Integer> contactIds;

    /**
     * Counts every row with this number, since no id is excluded; a record's own row counts too.
     */
    protected static boolean isNumberTaken(ContentResolver resolver, Uri uri, String numberColumn, String number)
    {
        return existsExcluding(resolver, uri, numberColumn, null, number);
    }

    public Integer getClientId()
    {
        return clientId;
    }

    protected abstract String getClientIdColumn();

    protected abstract Uri getUri();

    /**
     * Loads on the first call only, so later calls return the same list with any in-memory edits
     * still in it.
     */
    public List<Line> getLines(ContentResolver resolver)
    {
        if (lines == null) {
            loadLines(resolver);
        }
        return lines;
    }

    /**
     * Reloads the lines and brings them in line with the given server lines: local lines without a
     * matching server line are removed, matching ones are updated and missing ones are added.
     */
    protected void mergeLines(ContentResolver resolver, List<LineModel> models)
    {
        // Reloading replaces lines and removedLines with fresh lists, so any unsaved in-memory
        // edits are dropped before the merge.
        loadLines(resolver);
        // iterate over a copy, removeLine changes the list
        for (Line line : new ArrayList<Line>(lines)) {
            boolean found = false;
            for (LineModel model : models) {
                // Lines are matched by server line id; a local line with a null line id never
                // matches and is moved to removedLines.
                if (line.getLineId() != null && line.getLineId().equals(model.getLineId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                removeLine(resolver, line);
            }
        }
        // Second pass updates matched lines and appends a new line for each unmatched model; a
        // model with a null line id never matches and is always added.
        for (LineModel model : models) {
            boolean found = false;
            for (Line line : lines) {
                if (line.getLineId() != null && line.getLineId().equals(model.getLineId())) {
                    line.updateFromModel(resolver, model);
                    found = true;
                    break;
                }
            }
            // Duplicate line ids in the models update the same local line twice rather than adding
            // a second one.
            if (!found) {
                Line line = Line.fromModel(resolver, model);
                lines.add(line);
            }
        }
    }

    /**
     * Clears this record's lists and, when there is a parent, the parent's lists too, then fills
     * both from the stored rows.
     */
    private void loadLines(ContentResolver resolver)
    {
        lines = new ArrayList<Line>();
        removedLines = new ArrayList<Line>();
        List<Line> parentLines = new ArrayList<Line>();
        if (getParent() != null) {
            getParent().lines = parentLines;
            getParent().removedLines = new ArrayList<Line>();
        }
        // A record not yet saved has no rows, so it keeps the empty lists just created.
        if (recordId == null) {
            return;
        }

        String selection = getLineInvoiceColumn() + " = ?";
        String[] args = {
            Integer.toString(recordId)
        };
        // Selects every line whose invoice or estimate column, as named by the subclass, holds
        // this record's id.
        Cursor linesCursor = resolver.query(EvvivelContract.Line.CONTENT_URI, null, selection, args, null);
        try {
            while (linesCursor.moveToNext()) {
                // Each row is read twice, once into this record's list and once into the parent's
                // list.
                lines.add(Line.fromCursor(linesCursor));
                parentLines.add(Line.fromCursor(linesCursor));
            }
        }
        finally {
            if (linesCursor != null) {
                linesCursor.close();
            }
        }
    }

    protected abstract String getLineInvoiceColumn();

    /**
     * Loads the lines if needed so the membership check below runs against the stored state.
     */
    public void removeLine(ContentResolver resolver, Line line)
    {
        if (lines == null) {
            loadLines(resolver);
        }
        // Membership uses Line.equals, so an equal line passes even when it is another instance.
        if (!lines.contains(line)) {
            throw new IllegalArgumentException("Line does not belong to this invoice or estimate.");
        }
        // The line is kept in removedLines instead of being dropped, so the next save can issue
        // the delete.
        if (lines.remove(line)) {
            removedLines.add(line);
        }
    }

    /**
     * Finds the number on the row with the highest orderColumn value (ties go to the highest _id)
     * and steps it with incrementNumber until no row holds it.
     */
    protected static String findNextNumber(ContentResolver resolver,
                                           Uri uri,
                                           String numberColumn,
                                           String orderColumn)
    {
        String[] projection = {
                numberColumn,
                orderColumn
        };
        String selection = numberColumn + " NOT NULL";
        // The LIMIT clause rides on the sort string, so the query returns at most one row.
        String sortOrder = orderColumn + " DESC, _id DESC LIMIT 1";
        String number;
        Cursor numbers = resolver.query(uri, projection, selection, null, sortOrder);
        try {
            // No numbered rows yet, so numbering starts at the first value.
            if (!numbers.moveToFirst()) {
                return "0000001";
            }

            number = numbers.getString(numbers.getColumnIndex(numberColumn));

            // A stored empty number cannot be stepped, so numbering restarts at the first value.
            if (TextUtils.isEmpty(number)) {
                return "0000001";
            }

            // Keeps stepping while the candidate is taken, for example 0000005 goes to 0000006,
            // and to 0000007 if 0000006 exists.
            do {
                number = incrementNumber(number);
            }
            while (isNumberTaken(resolver, uri, numberColumn, number));

        }
        finally {
            if (numbers != null) {
                numbers.close();
            }
        }

        return number;
    }

    /**
     * Recalculates subtotal, taxes, discount and totals from the lines.
     */
    public void calculateTotals()
    {
        // Totals depend on every line, so an unloaded list is refused instead of giving zero.
        if (lines == null) {
            throw new IllegalStateException("Lines need to be loaded before calculating totals");
        }
        subtotal = BigDecimal.ZERO;
        discountAmount = BigDecimal.ZERO;
        taxAmount = BigDecimal.ZERO;
        total = BigDecimal.ZERO;
        // Fresh maps each run, so a tax name dropped from all lines disappears from the result.
        taxAmounts = new HashMap<String, BigDecimal>();
        taxRates = new HashMap<String, BigDecimal>();
        for (Line line : lines) {
            line.calculateAmount();

            BigDecimal lineAmount = line.getAmount();

            subtotal = subtotal.add(lineAmount, MathContext.DECIMAL64);

            // Both tax amounts are computed for every line, even when the tax name is empty and
            // the amount is not used.
            BigDecimal taxAmount1 = line.calculateTax1(discountPercent);
            BigDecimal taxAmount2 = line.calculateTax2(discountPercent);

            if (!TextUtils.isEmpty(line.getTax1Name())) {
                BigDecimal taxAmount = taxAmounts.get(line.getTax1Name());
                // Inside this loop the local taxAmount shadows the field; only the loop after it
                // adds into the field.
                if (taxAmount == null) {
                    taxAmounts.put(line.getTax1Name(), taxAmount1);
                    taxRates.put(line.getTax1Name(), line.getTax1Percent());
                }
                else {
                    taxAmounts.put(line.getTax1Name(), taxAmount.add(taxAmount1));
                }
            }

            if (!TextUtils.isEmpty(line.getTax2Name())) {
                BigDecimal taxAmount = taxAmounts.get(line.getTax2Name());
                if (taxAmount == null) {
                    taxAmounts.put(line.getTax2Name(), taxAmount2);
                    taxRates.put(line.getTax2Name(), line.getTax2Percent());
                }
                else {
                    taxAmounts.put(line.getTax2Name(), taxAmount.add(taxAmount2));
                }
            }
        }

        // Each per-name sum is rounded before it is added to the tax total, so the tax total
        // equals the sum of the shown per-name amounts. Example: VAT of 5 and 2.5 on two lines
        // gives {VAT: 7.5} and a tax total of 7.5.
        for (String taxName : taxAmounts.keySet()) {
            taxAmounts.put(taxName, MoneyFormatter.roundToCents(taxAmounts.get(taxName)));
            taxAmount = taxAmount.add(taxAmounts.get(taxName));
        }

        // A null or zero percent leaves discountAmount at zero. Example: subtotal 150 at 10
        // percent gives 150 * 10 / 100 = 15.
        if (discountPercent != null && discountPercent.compareTo(BigDecimal.ZERO) != 0) {
            discountAmount = subtotal.multiply(discountPercent, MathContext.DECIMAL64).divide(HUNDRED, MathContext.DECIMAL64);
            discountAmount = MoneyFormatter.roundToCents(discountAmount);
        }

        // Discount is taken off after tax is added: with subtotal 150, tax 7.5 and discount 15 the
        // total is 150 + 7.5 - 15 = 142.5.
        total = subtotal.add(taxAmount, MathContext.DECIMAL64).subtract(discountAmount, MathContext.DECIMAL64);

        // Both values come from the same unrounded sum, so total and amountDue end up equal after
        // rounding.
        amountDue = total;
        total = MoneyFormatter.roundToCents(amountDue);
        amountDue = MoneyFormatter.roundToCents(amountDue);
    }

    /**
     * True when no total is set or the total is at most 10000, inclusive; scale is ignored by
     * compareTo, so 10000.00 also passes.
     */
    public boolean isUnderLimit()
    {
        return total == null || total.compareTo(BigDecimal.valueOf(10000L)) <= 0;
    }

    /**
     * Steps an alphanumeric number by one from the rightmost character, carrying leftward. Digits
     * roll 9 to 0, letters roll z to a and Z to A, keeping case; a carry past the leftmost
     * character prepends a 1. Examples: 0000009 becomes 0000010, Az becomes Ba, 999 becomes 1000,
     * A-9 becomes B-0.
     */
    protected static String incrementNumber(String number)
    {
        StringBuilder newNumber = new StringBuilder();

        boolean carry = true;
        // The result is built right to left by inserting each character at the front.
        for (int i = number.length() - 1; i >= 0; i--) {
            int c = number.charAt(i);
            // Once the carry is used up, the remaining left characters are copied unchanged.
            if (carry == false) {
                newNumber.insert(0, (char) c);
                continue;
            }

            // Rolling over sets carry so the next character to the left is stepped.
            if (c == '9') {
                c = '0';
                carry = true;
            }
            else if (c == 'Z') {
                c = 'A';
                carry = true;
            }
            else if (c == 'z') {
                c = 'a';
                carry = true;
            }
            else {
                // characters outside this set are kept and the carry moves on
                String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                // Character arithmetic works because digits and each case of letters are
                // contiguous; 9, Z and z never reach here, so the step stays in range.
                if (chars.indexOf(c) != -1) {
                    c++;
                    carry = false;
                }
            }
            newNumber.insert(0, (char) c);
            // Overflow checks run only while a carry is still pending.
            if (carry) {
                // A ten-character result with a pending carry, such as from 9999999999, restarts
                // numbering at the first value instead of growing to eleven characters.
                if (newNumber.length() == 10) {
                    return "0000001";
                }
                else if (newNumber.length() == number.length()) {
                    newNumber.insert(0, '1');
                }
            }
        }
        return newNumber.toString();
    }

    /**
     * Counts rows whose number column equals the given number; a non-null exceptId leaves out the
     * row with that _id, so a record being edited does not collide with itself.
     */
    protected static boolean existsExcluding(ContentResolver resolver,
                                             Uri uri,
                                             String numberColumn,
                                             Integer exceptId,
                                             String number)
    {
        String[] projection = {
            "count(*)"
        };
        String selection = numberColumn + " = ?";
        String[] selectionArgs = {
            number
        };
        // Both the number and the id go in as bound arguments, never spliced into the SQL text.
        if (exceptId != null) {
            selection = numberColumn + " = ? AND _id != ?";
            selectionArgs = new String[] {
                    number, Integer.toString(exceptId)
            };
        }
        // count(*) always yields one row, so moveToFirst succeeds and column 0 holds the count.
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Accepts up to ten characters made of letters, digits, underscore, slash, hash, hyphen,
     * comma, period, colon and space; an empty string passes and a null throws
     * NullPointerException at length().
     */
    public static boolean isValidNumber(String number)
    {
        if (number.length() > 10) {
            return false;
        }
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("^[\\w/#_\\-,\\.: ]*$");
        return pattern.matcher(number).matches();
    }

    public abstract void resetState();

    protected InvoiceEstimateBase() {}

    /**
     * Shallow copy: the tax maps and the contact id list are shared with the source, while lines
     * and removedLines stay null so the copy loads its own lines on first use.
     */
    public InvoiceEstimateBase(InvoiceEstimateBase that)
    {
        recordId = that.recordId;
        estimateId = that.estimateId;

        number = that.number;
        clientId = that.clientId;
        staffId = that.staffId;
        pState = that.pState;

        total = that.total;
        discountPercent = that.discountPercent;

        currencyCode = that.currencyCode;
        language = that.language;
        status = that.status;

        issueDate = that.issueDate;
        folder = that.folder;

        poNumber = that.poNumber;
        notes = that.notes;
        terms = that.terms;

        clientView = that.clientView;
        view = that.view;
        edit = that.edit;
        organization = that.organization;
        firstName = that.firstName;
        lastName = that.lastName;

        pStreet1 = that.pStreet1;
        pStreet2 = that.pStreet2;
        pCity = that.pCity;
        pCountry = that.pCountry;
        pCode = that.pCode;
        vatName = that.vatName;
        vatNumber = that.vatNumber;

        updatedDate = that.updatedDate;

        subtotal = that.subtotal;
        discountAmount = that.discountAmount;
        taxAmount = that.taxAmount;
        taxAmounts = that.taxAmounts;
        amountDue = that.amountDue;
        taxRates = that.taxRates;
        contactIds = that.contactIds;
    }

    /**
     * Loads the lines if needed, so a new line joins the stored ones instead of replacing them.
     */
    public void addLine(ContentResolver resolver, Line line)
    {
        if (lines == null) {
            loadLines(resolver);
        }
        // The duplicate check applies only to saved lines; a line with no local id is appended
        // even when an equal one is already present.
        if (line.getLocalId() != null && lines.contains(line)) {
            throw new IllegalArgumentException("Line is already included in this invoice or estimate");
        }
        lines.add(line);
        // Re-adding a removed line cancels its pending delete, so save will update it instead.
        if (removedLines.contains(line)) {
            removedLines.remove(line);
        }
    }

    public void setPoNumber(String poNumber)
    {
        this.poNumber = poNumber;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public void setIssueDate(Date date)
    {
        this.issueDate = date;
    }

    public void setFolder(String folder)
    {
        this.folder = folder;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setTerms(String terms)
    {
        this.terms = terms;
    }

    /**
     * Add an expense as an invoice/estimate line.
     *
     * @param resolver content resolver to query for the expense category.
     * @param expense to add as a line.
     */
    public void addExpenseLine(ContentResolver resolver, Expense expense)
    {
        // The expense becomes a single line of quantity one whose unit cost is the expense amount,
        // linked back by expense id.
        Line line = new Line();
        line.setName("Expense");
        line.setExpenseId(expense.getId());
        line.setUnitCost(expense.getAmount());
        line.setQuantity(BigDecimal.ONE);
        line.setType("Expense");
        line.calculateAmount();

        String categoryName = null;
        if (expense.getCategoryId() != null) {
            Category category = Category.findById(resolver, expense.getCategoryId());
            if (category != null) {
                categoryName = category.getName();
            }
        }

        // Description starts with the bracketed short date and appends category, vendor and notes
        // when present, for example [date] Travel, Air: Trip.
        StringBuilder description =
                new StringBuilder(String.format("[%s]", DateUtils.formatShortDate(expense.getDate())));

        if (!TextUtils.isEmpty(categoryName)) {
            description.append(" ");
            description.append(categoryName);
        }

        // The comma goes in only when a category came before the vendor.
        if (!TextUtils.isEmpty(expense.getVendor())) {
            if (!TextUtils.isEmpty(categoryName)) {
                description.append(", ");
            }
            description.append(expense.getVendor());
        }

        if (!TextUtils.isEmpty(expense.getNotes())) {
            if (!TextUtils.isEmpty(categoryName) || !TextUtils.isEmpty(expense.getVendor())) {
                description.append(": ");
            }
            description.append(expense.getNotes());
        }

        line.setDescription(description.toString());

        // addLine handles loading and pending deletes, so the new line is saved with the others.
        addLine(resolver, line);
    }

    /**
     * Writes the record, its contact links and its lines in one batch, then returns the record
     * id. A new record gets its id from the insert result.
     */
    public int save(ContentResolver resolver)
        throws RemoteException, OperationApplicationException
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // Stays 0 because the header operation is always first in the batch; every back-reference
        // to index reads the result of that insert.
        int index = 0;
        ContentValues values = toContentValues();
        if (recordId == null) {
            index = operations.size();
            // state_create and state_update are written along with the row's own values so the row
            // records which kind of change is pending.
            values.put("state_create", 1);
            ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(getUri());
            operation.withValues(values);
            operations.add(operation.build());
            // A new record with no contact ids gets one link to contact id 0, built by
            // buildContactOperations below.
            if (contactIds == null) {
                contactIds = IntegerListUtils.toIntegerList(new int[] {
                    0
                });
            }
        }
        else {
            // An existing record is updated through its own row URI, built by appending the record
            // id.
            values.put("state_update", 1);
            ContentProviderOperation.Builder operation =
                ContentProviderOperation.newUpdate(getUri().buildUpon()
                    .appendPath(Integer.toString(recordId)).build());
            operation.withValues(values);
            operations.add(operation.build());
        }

        // Contact link operations go before the line operations. The subclass operations are added
        // last.
        buildContactOperations(index, operations);

        // Null lines mean nothing was loaded or edited, so no line or removal operations are
        // added.
        if (lines != null) {
            for (Line line : lines) {
                ContentProviderOperation.Builder operation;
                // Lines without a local id are inserted; the others are updated in place by their
                // row URI.
                if (line.getLocalId() == null) {
                    operation = ContentProviderOperation.newInsert(EvvivelContract.Line.CONTENT_URI);
                    operation.withValues(line.toContentValues());
                }
                else {
                    operation = ContentProviderOperation.newUpdate(EvvivelContract.Line.CONTENT_URI.buildUpon()
                        .appendPath(Integer.toString(line.getLocalId())).build());
                    operation.withValues(line.toContentValues());
                }
                // A new record has no id yet, so the line takes it from the header insert's result
                // by back-reference.
                if (recordId == null) {
                    operation.withValueBackReference(getLineInvoiceColumn(), index);
                }
                else {
                    operation.withValue(getLineInvoiceColumn(), recordId);
                }
                operations.add(operation.build());

                List<Integer> timeEntryIds = line.getTimeEntryIds(resolver);

                // Taken right after the line operation is added, so lineIndex - 1 is that line's
                // own operation.
                int lineIndex = operations.size();

                int numTimeEntries = 0;
                if (timeEntryIds != null) {
                    numTimeEntries = timeEntryIds.size();
                }

                // Time-entry links are written only for newly inserted lines; a saved line keeps
                // its existing links untouched.
                if (line.getLocalId() == null && numTimeEntries > 0) {
                    for (Integer id : timeEntryIds) {
                        TimeEntryLink link = new TimeEntryLink();
                        link.setTimeEntryId(id);
                        operation = ContentProviderOperation.newInsert(EvvivelContract.TimeEntryLine.CONTENT_URI);
                        operation.withValues(link.toContentValues());
                        // Each link takes its line id from the line insert's result in the same
                        // batch.
                        operation.withValueBackReference("line_id", lineIndex - 1);
                        operations.add(operation.build());
                    }
                }
            }

            // Removal operations come after every insert and update of the current lines.
            if (removedLines != null) {
                for (Line line : removedLines) {
                    // A line never saved has no row to delete, so it is skipped.
                    if (line.getLocalId() == null) {
                        continue;
                    }

                    ContentProviderOperation operation =
                        ContentProviderOperation.newDelete(EvvivelContract.Line.CONTENT_URI.buildUpon()
                            .appendPath(Integer.toString(line.getLocalId())).build()).build();
                    operations.add(operation);

                    // The line's time-entry links are deleted by line id as well.
                    operation =
                        ContentProviderOperation.newDelete(EvvivelContract.TimeEntryLine.CONTENT_URI)
                            .withSelection("line_id = ?",
                                           new String[] {
                                               Integer.toString(line.getLocalId())
                                           }).build();
                    operations.add(operation);
                }
            }
        }

        // Subclass operations go last, so they can refer to the header insert at index as well.
        buildOperations(index, operations);

        ContentProviderResult[] results =
            resolver.applyBatch("com.evvivel.android.provider.EvvivelProvider", operations);

        // The first result belongs to the header insert, and its URI ends with the new row id.
        if (recordId == null && results.length > 0) {
            recordId = Integer.parseInt(results[0].uri.getLastPathSegment());
        }

        return recordId;
    }

    protected abstract void buildOperations(int index,
                                            List<ContentProviderOperation> operations);

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        // Exact class match, so an invoice never equals an estimate even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        InvoiceEstimateBase that = (InvoiceEstimateBase) o;

        // Money fields use compareTo so 1.0 and 1.00 count as equal; subtotal, tax, discount
        // amount and amount due are not compared.
        if (total != null ? total.compareTo(that.total) != 0 : that.total != null) {
            return false;
        }
        if (pCity != null ? !pCity.equals(that.pCity) : that.pCity != null) {
            return false;
        }
        if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null) {
            return false;
        }
        if (clientView != null ? !clientView.equals(that.clientView) : that.clientView != null) {
            return false;
        }
        if (pCode != null ? !pCode.equals(that.pCode) : that.pCode != null) {
            return false;
        }
        if (pCountry != null ? !pCountry.equals(that.pCountry) : that.pCountry != null) {
            return false;
        }
        if (currencyCode != null ? !currencyCode.equals(that.currencyCode) : that.currencyCode != null) {
            return false;
        }
        if (issueDate != null ? !issueDate.equals(that.issueDate) : that.issueDate != null) {
            return false;
        }
        if (discountPercent != null ? discountPercent.compareTo(that.discountPercent) != 0
                : that.discountPercent != null) {
            return false;
        }
        if (edit != null ? !edit.equals(that.edit) : that.edit != null) {
            return false;
        }
        if (estimateId != null ? !estimateId.equals(that.estimateId) : that.estimateId != null) {
            return false;
        }
        if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null) {
            return false;
        }
        if (folder != null ? !folder.equals(that.folder) : that.folder != null) {
            return false;
        }
        if (recordId != null ? !recordId.equals(that.recordId) : that.recordId != null) {
            return false;
        }
        if (language != null ? !language.equals(that.language) : that.language != null) {
            return false;
        }
        if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null) {
            return false;
        }
        if (notes != null ? !notes.equals(that.notes) : that.notes != null) {
            return false;
        }
        if (organization != null ? !organization.equals(that.organization) : that.organization != null) {
            return false;
        }
        if (poNumber != null ? !poNumber.equals(that.poNumber) : that.poNumber != null) {
            return false;
        }
        if (staffId != null ? !staffId.equals(that.staffId) : that.staffId != null) {
            return false;
        }
        if (status != null ? !status.equals(that.status) : that.status != null) {
            return false;
        }

        if (pStreet1 != null ? !pStreet1.equals(that.pStreet1) : that.pStreet1 != null) {
            return false;
        }
        if (pStreet2 != null ? !pStreet2.equals(that.pStreet2) : that.pStreet2 != null) {
            return false;
        }

        if (pState != null ? !pState.equals(that.pState) : that.pState != null) {
            return false;
        }
        if (pCity != null ? !pCity.equals(that.pCity) : that.pCity != null) {
            return false;
        }
        if (pCountry != null ? !pCountry.equals(that.pCountry) : that.pCountry != null) {
            return false;
        }
        if (terms != null ? !terms.equals(that.terms) : that.terms != null) {
            return false;
        }
        if (updatedDate != null ? !updatedDate.equals(that.updatedDate) : that.updatedDate != null) {
            return false;
        }
        if (vatName != null ? !vatName.equals(that.vatName) : that.vatName != null) {
            return false;
        }
        if (vatNumber != null ? !vatNumber.equals(that.vatNumber) : that.vatNumber != null) {
            return false;
        }
        if (view != null ? !view.equals(that.view) : that.view != null) {
            return false;
        }
        // Lines and pending removals take part, so two copies with different unsaved line edits
        // are unequal.
        if (lines != null ? !lines.equals(that.lines) : that.lines != null) {
            return false;
        }
        if (removedLines != null ? !removedLines.equals(that.removedLines) : that.removedLines != null) {
            return false;
        }
        if (number != null ? !number.equals(that.number) : that.number != null) {
            return false;
        }
        if (contactIds != null ? !contactIds.equals(that.contactIds) : that.contactIds != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the fields equals compares with the usual 31 multiplier; derived totals other
        // than total are left out here as well.
        int result = recordId != null ? recordId.hashCode() : 0;
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (estimateId != null ? estimateId.hashCode() : 0);
        result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
        result = 31 * result + (staffId != null ? staffId.hashCode() : 0);
        // Hashing the double value means amounts equal under compareTo, such as 1.0 and 1.00, hash
        // the same.
        result = 31 * result + (total != null ? Double.valueOf(total.doubleValue()).hashCode() : 0);
        result = 31 * result + (discountPercent != null ? Double.valueOf(discountPercent.doubleValue()).hashCode() : 0);
        result = 31 * result + (currencyCode != null ? currencyCode.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (issueDate != null ? issueDate.hashCode() : 0);
        result = 31 * result + (folder != null ? folder.hashCode() : 0);
        result = 31 * result + (poNumber != null ? poNumber.hashCode() : 0);
        result = 31 * result + (notes != null ? notes.hashCode() : 0);
        result = 31 * result + (terms != null ? terms.hashCode() : 0);
        result = 31 * result + (clientView != null ? clientView.hashCode() : 0);
        result = 31 * result + (view != null ? view.hashCode() : 0);
        result = 31 * result + (edit != null ? edit.hashCode() : 0);
        result = 31 * result + (organization != null ? organization.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (pStreet1 != null ? pStreet1.hashCode() : 0);
        result = 31 * result + (pStreet2 != null ? pStreet2.hashCode() : 0);
        result = 31 * result + (pState != null ? pState.hashCode() : 0);
        result = 31 * result + (pCity != null ? pCity.hashCode() : 0);
        result = 31 * result + (pCountry != null ? pCountry.hashCode() : 0);
        result = 31 * result + (pCode != null ? pCode.hashCode() : 0);
        result = 31 * result + (vatName != null ? vatName.hashCode() : 0);
        result = 31 * result + (vatNumber != null ? vatNumber.hashCode() : 0);
        result = 31 * result + (updatedDate != null ? updatedDate.hashCode() : 0);
        result = 31 * result + (lines != null ? lines.hashCode() : 0);
        result = 31 * result + (removedLines != null ? removedLines.hashCode() : 0);
        result = 31 * result + (contactIds != null ? contactIds.hashCode() : 0);
        return result;
    }

    /**
     * A null client changes nothing; otherwise name, address, currency and language are copied,
     * and every other field keeps its value.
     */
    public void setClient(Client client)
    {
        if (client != null) {
            clientId = client.getRowId();
            firstName = client.getFirstName();
            lastName = client.getLastName();
            organization = client.getOrganization();
            pStreet1 = client.getPStreet1();
            pStreet2 = client.getPStreet2();
            pCity = client.getPCity();
            pState = client.getPState();

            pCountry = client.getPCountry();
            pCode = client.getPCode();

            currencyCode = client.getCurrencyCode();
            language = client.getLanguage();
        }
    }

    protected abstract InvoiceEstimateBase getParent();

    /**
     * PayPal business payments take clients in the United States.
     */
    public boolean supportsPaypalBusiness()
    {
        // Exact, case-sensitive match on the country string; a null or differently spelled country
        // returns false.
        return "United States".equals(pCountry);
    }

    public BigDecimal getTotal()
    {
        return total;
    }

    public BigDecimal getAmountDue()
    {
        return amountDue;
    }

    public BigDecimal getDiscountAmount()
    {
        return discountAmount;
    }

    public Map<String, BigDecimal> getTaxRates()
    {
        return taxRates;
    }

    public BigDecimal getTaxTotal()
    {
        return taxAmount;
    }

    public Map<String, BigDecimal> getTaxAmounts()
    {
        return taxAmounts;
    }

    /**
     * Never returns null, so callers can do arithmetic on the result directly.
     */
    public BigDecimal getDiscountPercent()
    {
        return discountPercent == null ? BigDecimal.ZERO : discountPercent;
    }

    public void setDiscountPercent(BigDecimal discountPercent)
    {
        this.discountPercent = discountPercent == null ? BigDecimal.ZERO : discountPercent;
    }

    /**
     * Joins first and last name with a space only when both are present: Ann and Lee give Ann Lee,
     * Lee alone gives Lee, and neither gives an empty string.
     */
    public String getFullName()
    {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            result.append(firstName);
            if (!TextUtils.isEmpty(lastName)) {
                result.append(" ");
            }
        }
        if (!TextUtils.isEmpty(lastName)) {
            result.append(lastName);
        }
        return result.toString();
    }

    /**
     * Returns the client's email address, or an empty string when no client is found for clientId.
     */
    public String getClientName(ContentResolver resolver)
    {
        Client client = Client.loadById(resolver, clientId);
        return client != null ? client.getEmail() : "";
    }

    public Date getIssueDate()
    {
        return issueDate;
    }

    /**
     * The ids are queried once and then cached until setContactIds replaces them. The first
     * query needs non-null recordId and clientId, because unboxing null throws
     * NullPointerException.
     */
    public List<Integer> getContactIds(ContentResolver resolver)
    {
        if (contactIds == null) {
            Cursor cursor = resolver.query(getContactUri(), null, getInvoiceIdColumn() + " = ? and "
                    + getClientIdColumn() + " = ?", new String[] {
                    Integer.toString(recordId.intValue()),
                    Integer.toString(clientId.intValue())
            }, null);
            try {
                contactIds = new ArrayList<Integer>(cursor.getCount());
                while (cursor.moveToNext()) {
                    int contactId = cursor.getInt(cursor.getColumnIndex(getContactIdColumn()));
                    contactIds.add(contactId);
                }
            }
            finally {
                cursor.close();
            }
        }
        return contactIds;
    }

    /**
     * Replaces the cached list; the next save rewrites the stored links from it, and null leaves
     * an existing record's links as they are.
     */
    public void setContactIds(List<Integer> contactIds)
    {
        this.contactIds = contactIds;
    }

    protected abstract Uri getContactUri();

    protected abstract String getInvoiceIdColumn();

    /**
     * Adds operations that rewrite the contact links for this record. When contactIds is
     * null, nothing is added and the stored links stay as they are.
     */
    public void buildContactOperations(int index,
                                       ArrayList<ContentProviderOperation> operations)
    {
        // For a saved record, every stored link is deleted first, so the insertions below replace
        // the whole set.
        if (recordId != null && contactIds != null) {
            operations.add(ContentProviderOperation.newDelete(getContactUri())
                .withSelection(getInvoiceIdColumn() + " = ?", new String[] {
                    Integer.toString(recordId)
                }).build());
        }
        if (contactIds != null) {
            // Each link stores the current client id with the contact id; an empty list deletes
            // all links and inserts none.
            for (int contactId : contactIds) {
                ContentProviderOperation.Builder operation =
                    ContentProviderOperation.newInsert(getContactUri()).withValue(getClientIdColumn(),
                                                                                    getClientId())
                        .withValue(getContactIdColumn(), contactId);
                // A new record has no id, so the link takes it from the header insert at index by
                // back-reference.
                if (recordId == null) {
                    operation.withValueBackReference(getInvoiceIdColumn(), index);
                }
                else {
                    operation.withValue(getInvoiceIdColumn(), recordId);
                }
                operations.add(operation.build());
            }
        }
    }

    protected abstract String getContactIdColumn();

    public abstract boolean isNumberTaken(ContentResolver resolver);

    public Integer getRecordId()
    {
        return recordId;
    }

    public Integer getEstimateId()
    {
        return estimateId;
    }

    public String getNumber()
    {
        return number;
    }

    public String getCurrencyCode()
    {
        return currencyCode;
    }

    public String getTerms()
    {
        return terms;
    }

    public String getFolder()
    {
        return folder;
    }

    public String getNotes()
    {
        return notes;
    }

    public String getPoNumber()
    {
        return poNumber;
    }

    public String getStatus()
    {
        return status;
    }

    public String getOrganization()
    {
        return organization;
    }

    public BigDecimal getSubtotal()
    {
        return subtotal;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means adding it
     * at the same place in both.
     */
    protected InvoiceEstimateBase(Parcel dest)
    {
        recordId = ParcelUtils.readInteger(dest);
        estimateId = ParcelUtils.readInteger(dest);
        number = ParcelUtils.readString(dest);
        clientId = ParcelUtils.readInteger(dest);
        staffId = ParcelUtils.readInteger(dest);
        total = ParcelUtils.readBigDecimal(dest);
        discountPercent = ParcelUtils.readBigDecimal(dest);
        currencyCode = ParcelUtils.readString(dest);
        language = ParcelUtils.readString(dest);
        status = ParcelUtils.readString(dest);
        issueDate = ParcelUtils.readDate(dest);
        folder = ParcelUtils.readString(dest);
        poNumber = ParcelUtils.readString(dest);
        notes = ParcelUtils.readString(dest);
        terms = ParcelUtils.readString(dest);
        clientView = ParcelUtils.readString(dest);
        view = ParcelUtils.readString(dest);
        edit = ParcelUtils.readString(dest);
        organization = ParcelUtils.readString(dest);
        firstName = ParcelUtils.readString(dest);
        lastName = ParcelUtils.readString(dest);
        pStreet1 = ParcelUtils.readString(dest);
        pStreet2 = ParcelUtils.readString(dest);
        pCity = ParcelUtils.readString(dest);
        pState = ParcelUtils.readString(dest);
        pCountry = ParcelUtils.readString(dest);
        pCode = ParcelUtils.readString(dest);
        vatName = ParcelUtils.readString(dest);
        vatNumber = ParcelUtils.readString(dest);
        updatedDate = ParcelUtils.readDate(dest);
        lines = ParcelUtils.readParcelableList(dest, new ArrayList<Line>(), Line.CREATOR);
        removedLines = ParcelUtils.readParcelableList(dest, new ArrayList<Line>(), Line.CREATOR);
        contactIds = ParcelUtils.readIntegerList(dest);
    }

    /**
     * Writes lines, removed lines and contact ids too, so pending edits survive the parcel round
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        ParcelUtils.writeInteger(dest, recordId);
        ParcelUtils.writeInteger(dest, estimateId);
        ParcelUtils.writeString(dest, number);
        ParcelUtils.writeInteger(dest, clientId);
        ParcelUtils.writeInteger(dest, staffId);
        ParcelUtils.writeBigDecimal(dest, total);
        ParcelUtils.writeBigDecimal(dest, discountPercent);
        ParcelUtils.writeString(dest, currencyCode);
        ParcelUtils.writeString(dest, language);
        ParcelUtils.writeString(dest, status);
        ParcelUtils.writeDate(dest, issueDate);
        ParcelUtils.writeString(dest, folder);
        ParcelUtils.writeString(dest, poNumber);
        ParcelUtils.writeString(dest, notes);
        ParcelUtils.writeString(dest, terms);
        ParcelUtils.writeString(dest, clientView);
        ParcelUtils.writeString(dest, view);
        ParcelUtils.writeString(dest, edit);
        ParcelUtils.writeString(dest, organization);
        ParcelUtils.writeString(dest, firstName);
        ParcelUtils.writeString(dest, lastName);
        ParcelUtils.writeString(dest, pStreet1);
        ParcelUtils.writeString(dest, pStreet2);
        ParcelUtils.writeString(dest, pCity);
        ParcelUtils.writeString(dest, pState);
        ParcelUtils.writeString(dest, pCountry);
        ParcelUtils.writeString(dest, pCode);
        ParcelUtils.writeString(dest, vatName);
        ParcelUtils.writeString(dest, vatNumber);
        ParcelUtils.writeDate(dest, updatedDate);
        ParcelUtils.writeParcelableList(dest, lines);
        ParcelUtils.writeParcelableList(dest, removedLines);
        ParcelUtils.writeIntegerList(dest, contactIds);
    }

    public void setEstimateId(Integer estimateId)
    {
        this.estimateId = estimateId;
    }
}
