/*
 * Represents a priced line item with a name, quantity, unit cost, up to two taxes and links to
 * invoice, estimate, expense and time entry ids. Instances come from a database cursor, from a
 * client LineModel or from a parcel, and fromCursor and fromModel also keep a second instance in
 * original holding the values as loaded. toContentValues and writeToParcel send the fields back
 * out, the latter in an order the parcel constructor must mirror. calculateAmount and the two tax
 * methods derive money values at DECIMAL64 precision, and equals and hashCode compare decimals by
 * numeric value, not scale.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.MoneyFormatter;
import com.evvivel.android.util.ParcelUtils;
import com.evvivel.client.models.LineModel;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

public class Line implements Persistable, Parcelable {
    /**
     * Divisor that turns percentage values into fractions in the tax and discount math.
     */
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100L);
    private Integer localId;
    private Integer lineId;
    private Integer invoiceId;
    private Integer estimateId;
    private Integer expenseId;
    private List<Integer> timeEntryIds;
    private BigDecimal amount;
    private String name;
    private String description;
    private BigDecimal unitCost;
    private BigDecimal quantity;
    private String tax1Name;
    private BigDecimal tax1Percent;
    private String tax2Name;
    private BigDecimal tax2Percent;
    private String type;
    /**
     * Separate instance filled with the same loaded values; it is not part of equals, hashCode or
     * the parcel, so it is null after unparcelling.
     */
    private Line original;
    private boolean compoundTax;

    /**
     * Starts every amount, cost, quantity and tax rate at zero, so isEmpty and calculateAmount can
     * call methods on them without null checks.
     */
    public Line() {
        amount = BigDecimal.ZERO;
        unitCost = BigDecimal.ZERO;
        quantity = BigDecimal.ZERO;
        tax1Percent = BigDecimal.ZERO;
        tax2Percent = BigDecimal.ZERO;
    }

    /**
     * Both instances read the current row, so original starts out equal to the line; later setter
     * calls change only the line.
     */
    public static Line fromCursor(Cursor cursor) {
        Line line = new Line();
        line.populateFromCursor(cursor);
        line.original = new Line();
        line.original.populateFromCursor(cursor);
        return line;
    }

    /**
     * Missing numeric values from the model become zero, and a missing compound flag becomes
     * false. expense_id is resolved through a query on the expense table rather than copied.
     * localId, invoiceId and estimateId are not touched, and timeEntryIds is replaced only for
     * lines of type Time, so other types keep any list already held.
     */
    public void updateFromModel(ContentResolver contentResolver, LineModel lineModel) {
        if (lineModel == null) {
            throw new IllegalArgumentException("lineModel cannot be null.");
        }

        lineId = lineModel.getLineId();
        expenseId = DbUtils.queryId(contentResolver, EvvivelContract.Expense.CONTENT_URI,
                "expense_id", lineModel.getExpenseId());
        amount = lineModel.getAmount() == null ? BigDecimal.ZERO : lineModel.getAmount();
        name = lineModel.getName();
        description = lineModel.getDescription();
        unitCost = lineModel.getUnitCost() == null ? BigDecimal.ZERO : lineModel.getUnitCost();
        quantity = lineModel.getQuantity() == null ? BigDecimal.ZERO : lineModel.getQuantity();
        tax1Name = lineModel.getTax1Name();
        tax1Percent = lineModel.getTax1Percent() == null ? BigDecimal.ZERO : lineModel.getTax1Percent();
        tax2Name = lineModel.getTax2Name();
        tax2Percent = lineModel.getTax2Percent() == null ? BigDecimal.ZERO : lineModel.getTax2Percent();
        compoundTax = lineModel.hasCompoundTax() == null ? false : lineModel.hasCompoundTax();
        type = lineModel.getType();

        if ("Time".equals(type)) {
            timeEntryIds = lineModel.getTimeEntryIds();
        }
    }

    public BigDecimal getAmount() {
        return amount == null ? BigDecimal.ZERO : amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Integer getExpenseId() {
        return expenseId;
    }

    public void setExpenseId(Integer expenseId) {
        this.expenseId = expenseId;
    }

    public void setCompoundTax(boolean compoundTax) {
        this.compoundTax = compoundTax;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Line.class != o.getClass()) {
            return false;
        }

        Line line = (Line) o;

        // Decimals go through compareTo, so 2.5 and 2.50 count as equal, even though
        // BigDecimal.equals would reject them for their differing scale.
        if (amount != null ? amount.compareTo(line.amount) != 0 : line.amount != null) {
            return false;
        }
        if (description != null ? !description.equals(line.description) : line.description != null) {
            return false;
        }
        if (estimateId != null ? !estimateId.equals(line.estimateId) : line.estimateId != null) {
            return false;
        }
        if (expenseId != null ? !expenseId.equals(line.expenseId) : line.expenseId != null) {
            return false;
        }
        if (timeEntryIds != null ? !timeEntryIds.equals(line.timeEntryIds) : line.timeEntryIds != null) {
            return false;
        }
        if (localId != null ? !localId.equals(line.localId) : line.localId != null) {
            return false;
        }
        if (invoiceId != null ? !invoiceId.equals(line.invoiceId) : line.invoiceId != null) {
            return false;
        }
        if (lineId != null ? !lineId.equals(line.lineId) : line.lineId != null) {
            return false;
        }
        if (name != null ? !name.equals(line.name) : line.name != null) {
            return false;
        }
        if (quantity != null ? quantity.compareTo(line.quantity) != 0 : line.quantity != null) {
            return false;
        }
        if (tax1Name != null ? !tax1Name.equals(line.tax1Name) : line.tax1Name != null) {
            return false;
        }
        if (tax1Percent != null ? tax1Percent.compareTo(line.tax1Percent) != 0 : line.tax1Percent != null) {
            return false;
        }
        if (tax2Name != null ? !tax2Name.equals(line.tax2Name) : line.tax2Name != null) {
            return false;
        }
        if (tax2Percent != null ? tax2Percent.compareTo(line.tax2Percent) != 0 : line.tax2Percent != null) {
            return false;
        }
        if (compoundTax != line.compoundTax) {
            return false;
        }
        if (type != null ? !type.equals(line.type) : line.type != null) {
            return false;
        }
        if (unitCost != null ? unitCost.compareTo(line.unitCost) != 0 : line.unitCost != null) {
            return false;
        }

        return true;
    }

    public Integer getLocalId() {
        return localId;
    }

    public Integer getLineId() {
        return lineId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        int result = localId != null ? localId.hashCode() : 0;
        result = 31 * result + (lineId != null ? lineId.hashCode() : 0);
        result = 31 * result + (invoiceId != null ? invoiceId.hashCode() : 0);
        result = 31 * result + (estimateId != null ? estimateId.hashCode() : 0);
        result = 31 * result + (expenseId != null ? expenseId.hashCode() : 0);
        result = 31 * result + (timeEntryIds != null ? timeEntryIds.hashCode() : 0);
        result = 31 * result + valueHash(amount);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + valueHash(unitCost);
        result = 31 * result + valueHash(quantity);
        result = 31 * result + (tax1Name != null ? tax1Name.hashCode() : 0);
        result = 31 * result + valueHash(tax1Percent);
        result = 31 * result + (tax2Name != null ? tax2Name.hashCode() : 0);
        result = 31 * result + valueHash(tax2Percent);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (compoundTax ? 1 : 0);
        return result;
    }

    /**
     * Keeps hashCode consistent with the compareTo checks in equals: 2.50 and 2.5 both strip to
     * 2.5 and hash alike. Zero is mapped straight to 0 so that zeros of any scale hash alike
     * whatever stripTrailingZeros does with them, and null hashes to 0 too.
     */
    private static int valueHash(BigDecimal value) {
        return value == null || value.signum() == 0 ? 0 : value.stripTrailingZeros().hashCode();
    }

    /**
     * Falls back from name to description, treating null and empty text as absent, and finally
     * returns type as it is, which may itself be null or empty.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(description)) {
            return description;
        }

        return type;
    }

    public BigDecimal getQuantity() {
        // Trailing zeros are removed for display: 2.500 becomes 2.5, and 10.00 becomes 10, which
        // toString prints as a plain number.
        return quantity == null ? BigDecimal.ZERO : new BigDecimal(quantity.stripTrailingZeros().toPlainString());
    }

    public String getTax1Name() {
        return tax1Name;
    }

    public BigDecimal getTax1Percent() {
        return tax1Percent == null ? BigDecimal.ZERO : tax1Percent;
    }

    public String getTax2Name() {
        return tax2Name;
    }

    public BigDecimal getTax2Percent() {
        return tax2Percent == null ? BigDecimal.ZERO : tax2Percent;
    }

    public String getType() {
        return type;
    }

    public BigDecimal getUnitCost() {
        return unitCost == null ? BigDecimal.ZERO : unitCost;
    }

    /**
     * Taxes, type and ids are ignored; 0.00 counts as zero because compareTo ignores scale.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(name)
                && TextUtils.isEmpty(description)
                && unitCost.compareTo(BigDecimal.ZERO) == 0
                && quantity.compareTo(BigDecimal.ZERO) == 0
                && amount.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Parcelable factory; the work is done in LineCreator, which calls the parcel constructor.
     */
    public static final Creator<Line> CREATOR = new LineCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeInteger(dest, localId);
        ParcelUtils.writeInteger(dest, lineId);
        ParcelUtils.writeInteger(dest, invoiceId);
        ParcelUtils.writeInteger(dest, estimateId);
        ParcelUtils.writeInteger(dest, expenseId);
        ParcelUtils.writeIntegerList(dest, timeEntryIds);
        ParcelUtils.writeBigDecimal(dest, amount);
        ParcelUtils.writeString(dest, name);
        ParcelUtils.writeString(dest, description);
        ParcelUtils.writeBigDecimal(dest, unitCost);
        ParcelUtils.writeBigDecimal(dest, quantity);
        ParcelUtils.writeString(dest, tax1Name);
        ParcelUtils.writeBigDecimal(dest, tax1Percent);
        ParcelUtils.writeString(dest, tax2Name);
        ParcelUtils.writeBigDecimal(dest, tax2Percent);
        ParcelUtils.writeBoolean(dest, compoundTax);
        ParcelUtils.writeString(dest, type);
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setTax1Percent(BigDecimal tax1Percent) {
        this.tax1Percent = tax1Percent;
    }

    public void setTax2Percent(BigDecimal tax2Percent) {
        this.tax2Percent = tax2Percent;
    }

    public void setUnitCost(BigDecimal unitCost) {
        this.unitCost = unitCost;
    }

    public void setTax1Name(String tax1Name) {
        this.tax1Name = tax1Name;
    }

    public void setTax2Name(String tax2Name) {
        this.tax2Name = tax2Name;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * updateFromModel runs twice, once for the line and once for original, so the expense lookup
     * is also queried twice.
     */
    public static Line fromModel(ContentResolver contentResolver, LineModel lineModel) {
        if (lineModel == null) {
            throw new IllegalArgumentException("lineModel cannot be null.");
        }
        Line line = new Line();
        line.updateFromModel(contentResolver, lineModel);
        line.original = new Line();
        line.original.updateFromModel(contentResolver, lineModel);
        return line;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them.
     */
    protected Line(Parcel parcel) {
        localId = ParcelUtils.readInteger(parcel);
        lineId = ParcelUtils.readInteger(parcel);
        invoiceId = ParcelUtils.readInteger(parcel);
        estimateId = ParcelUtils.readInteger(parcel);
        expenseId = ParcelUtils.readInteger(parcel);
        timeEntryIds = ParcelUtils.readIntegerList(parcel);
        amount = ParcelUtils.readBigDecimal(parcel);
        name = ParcelUtils.readString(parcel);
        description = ParcelUtils.readString(parcel);
        unitCost = ParcelUtils.readBigDecimal(parcel);
        quantity = ParcelUtils.readBigDecimal(parcel);
        tax1Name = ParcelUtils.readString(parcel);
        tax1Percent = ParcelUtils.readBigDecimal(parcel);
        tax2Name = ParcelUtils.readString(parcel);
        tax2Percent = ParcelUtils.readBigDecimal(parcel);
        compoundTax = ParcelUtils.readBoolean(parcel);
        type = ParcelUtils.readString(parcel);
    }

    /**
     * The copy keeps content, taxes, type, original and the time entry list, but not localId,
     * lineId, invoiceId, estimateId or expenseId, so it is tied to no stored row or parent record.
     * The list and original are shared by reference, so changes made inside them show in both
     * lines.
     */
    public static Line copyOf(Line line) {
        Line line1 = new Line();

        line1.timeEntryIds = line.timeEntryIds;
        line1.amount = line.amount;
        line1.name = line.name;
        line1.description = line.description;
        line1.unitCost = line.unitCost;
        line1.quantity = line.quantity;
        line1.tax1Name = line.tax1Name;
        line1.tax2Name = line.tax2Name;
        line1.tax1Percent = line.tax1Percent;
        line1.tax2Percent = line.tax2Percent;
        line1.type = line.type;
        line1.original = line.original;
        line1.compoundTax = line.compoundTax;

        return line1;
    }

    /**
     * Reads the current row, and the cursor must include an _id column. timeEntryIds and original
     * are left as they were.
     */
    public void populateFromCursor(Cursor cursor) {
        int localIdCol = cursor.getColumnIndex("_id");

        localId = cursor.getInt(localIdCol);
        lineId = DbUtils.getNullableInt(cursor, "line_id");
        invoiceId = DbUtils.getNullableInt(cursor, "invoice_id");
        estimateId = DbUtils.getNullableInt(cursor, "estimate_id");
        expenseId = DbUtils.getNullableInt(cursor, "expense_id");
        amount = DbUtils.getDecimal(cursor, "amount");
        name = DbUtils.getString(cursor, "name");
        description = DbUtils.getString(cursor, "description");
        unitCost = DbUtils.getDecimal(cursor, "unit_cost");
        quantity = DbUtils.getDecimal(cursor, "quantity");
        tax1Name = DbUtils.getString(cursor, "tax1_name");
        tax1Percent = DbUtils.getDecimal(cursor, "tax1_percent");
        tax2Name = DbUtils.getString(cursor, "tax2_name");
        tax2Percent = DbUtils.getDecimal(cursor, "tax2_percent");
        compoundTax = DbUtils.getBoolean(cursor, "compound_tax", false);
        type = DbUtils.getString(cursor, "type");
    }

    @Override
    public ContentValues toContentValues() {
        // line_id is omitted when null, while every other column is put even when null. localId
        // and timeEntryIds are not included.
        ContentValues values = new ContentValues();
        if (lineId != null) {
            values.put("line_id", lineId);
        }
        values.put("invoice_id", invoiceId);
        values.put("estimate_id", estimateId);
        values.put("expense_id", expenseId);
        // toPlainString avoids exponent form, so a value such as 1E+2 is stored as 100.
        values.put("amount", amount == null ? null : amount.toPlainString());
        values.put("name", name);
        values.put("description", description);
        values.put("unit_cost", unitCost == null ? null : unitCost.toPlainString());
        values.put("quantity", quantity == null ? null : quantity.toPlainString());
        values.put("tax1_name", tax1Name);
        values.put("tax1_percent", tax1Percent == null ? null : tax1Percent.toPlainString());
        values.put("tax2_name", tax2Name);
        values.put("tax2_percent", tax2Percent == null ? null : tax2Percent.toPlainString());
        values.put("compound_tax", compoundTax);
        values.put("type", type);

        return values;
    }

    /**
     * Multiplies the raw fields at 16 significant digits, then rounds to cents; for example, 19.99
     * times 3 gives 59.97. The tax methods read amount, so call this first after changing cost or
     * quantity.
     */
    public void calculateAmount() {
        amount = MoneyFormatter.roundToCents(unitCost.multiply(quantity, MathContext.DECIMAL64));
    }

    /**
     * With compound tax, tax 2 applies to the discounted amount plus tax 1: amount 200, discount
     * 10 and tax rates 5 and 8 give 180 plus 9, and 189 times 8 percent is 15.12. Without it, the
     * same numbers give 180 times 8 percent, or 14.4. The result is not rounded to cents.
     */
    public BigDecimal calculateTax2(BigDecimal discount) {
        BigDecimal tax;
        if (compoundTax) {
            tax = calculateTax1(discount);
            tax = applyDiscount(getAmount(), discount).add(tax, MathContext.DECIMAL64);
            tax = tax.multiply(getTax2Percent(), MathContext.DECIMAL64);
            tax = tax.divide(HUNDRED, MathContext.DECIMAL64);
        } else {
            tax = applyDiscount(getAmount(), discount);
            tax = tax.multiply(getTax2Percent(), MathContext.DECIMAL64);
            tax = tax.divide(HUNDRED, MathContext.DECIMAL64);
        }
        return tax;
    }

    /**
     * Discounted amount times the tax 1 rate over 100: 200 with discount 10 and rate 5 becomes
     * 180, then 9. The result is not rounded.
     */
    public BigDecimal calculateTax1(BigDecimal discount) {
        BigDecimal tax;
        tax = applyDiscount(getAmount(), discount);
        tax = tax.multiply(getTax1Percent(), MathContext.DECIMAL64);
        tax = tax.divide(HUNDRED, MathContext.DECIMAL64);
        return tax;
    }

    /**
     * discount is a percentage, and null means none; the amount is scaled by (100 minus discount)
     * / 100, so 10 gives 0.9 times the amount and 100 gives zero.
     */
    private BigDecimal applyDiscount(BigDecimal amount, BigDecimal discount) {
        if (discount != null) {
            BigDecimal discountPercentage = amount
                    .multiply(HUNDRED
                            .subtract(discount, MathContext.DECIMAL64)
                            .divide(HUNDRED, MathContext.DECIMAL64),
                            MathContext.DECIMAL64);
            return discountPercentage;
        }
        return amount;
    }

    /**
     * Loads the ids from the time entry links for this localId the first time they are needed and
     * keeps them in the field; a line without localId returns whatever the field holds, possibly
     * null. A list set by updateFromModel is returned without querying.
     */
    public List<Integer> getTimeEntryIds(ContentResolver contentResolver) {
        if (timeEntryIds == null && localId != null) {
            timeEntryIds = TimeEntryLink.listTimeEntryIds(contentResolver, localId.intValue());
        }
        return timeEntryIds;
    }
}
