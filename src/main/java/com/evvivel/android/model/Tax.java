/*
 * Models a tax row behind the tax content URI and converts it between cursor rows, ContentValues
 * and objects. fromCursor reads one row twice and keeps the second copy in original. save inserts
 * when id is null, flagging state_create, and otherwise updates by _id, flagging state_update. Two
 * static queries load several taxes from a list of _id values, one into a list and one into a
 * SparseArray keyed by id. equals and hashCode treat rates by numeric value, so 1.1 and 1.10
 * match.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.IntegerListUtils;
import com.evvivel.android.util.DbUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Tax implements Persistable {
    private String name;
    private BigDecimal rate = BigDecimal.ZERO;
    private String number;
    private boolean compound;

    /**
     * Every instance holds this same URI, so its part in equals and hashCode never tells two taxes
     * apart.
     */
    private final Uri contentUri = EvvivelContract.Tax.CONTENT_URI;
    private Integer id;
    private Integer taxId;
    /**
     * Second Tax built from the same cursor row in fromCursor, holding the values as loaded; the
     * constructors leave it null.
     */
    private Tax original;

    public Tax(Integer id, Integer taxId, String name, BigDecimal rate, String number, boolean compound) {
        this.id = id;
        this.taxId = taxId;
        this.name = name;
        this.rate = rate;
        this.number = number;
        this.compound = compound;
    }

    public static Tax fromCursor(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("cursor argument is null");
        }

        // An empty cursor yields null rather than an object; otherwise the row at the cursor's
        // current position is read, so the caller must already have moved the cursor onto a row.
        if (cursor.getCount() == 0) {
            return null;
        }

        Tax tax = new Tax();
        tax.readCursor(cursor);

        // Store a second object created from
        // the original values retrieved from the database.
        tax.original = new Tax();
        // Reading the row a second time gives a separate object, so later setter calls on tax
        // leave these loaded values as they were.
        tax.original.readCursor(cursor);

        return tax;
    }

    public Integer getId() {
        return id;
    }

    public Tax() {
        // Empty constructor
    }

    public String getName() {
        return name;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public Boolean getCompound() {
        return compound;
    }

    public int getTaxId() {
        return taxId;
    }

    public String getNumber() {
        return number;
    }

    public void readCursor(Cursor cursor) {
        // _id is read as a primitive int, while tax_id goes through getNullableInt so that a
        // missing value can stay null.
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        taxId = DbUtils.getNullableInt(cursor, "tax_id");
        name = DbUtils.getString(cursor, "name");
        // rate is stored as text and parsed back into a BigDecimal, the inverse of the
        // toPlainString written by toContentValues, so digits and scale survive the round trip.
        rate = new BigDecimal(DbUtils.getString(cursor, "rate"));
        number = DbUtils.getString(cursor, "number");
        // compound is stored as 1 or 0; any stored value other than 1 reads as false.
        compound = cursor.getInt(cursor.getColumnIndex("compound")) == 1;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        // toPlainString avoids exponent notation: a rate of 1E+1 is written as 10.
        cv.put("rate", rate.toPlainString());
        cv.put("number", number);
        cv.put("compound", compound ? 1 : 0);
        // _id is never written, so an update keeps the row key and an insert leaves it to the
        // provider.
        cv.put("tax_id", taxId);
        return cv;
    }

    public int save(ContentResolver contentResolver) {
        ContentValues contentValues = toContentValues();

        // A null id marks an object not yet stored, so it is inserted; the new id is parsed from
        // the last segment of the returned URI, so a URI ending in /42 gives 42, and a result of
        // zero or below returns -1 without setting id.
        if (this.id == null) {
            contentValues.put("state_create", 1);
            Uri uri = contentResolver.insert(contentUri, contentValues);
            int id = Integer.parseInt(uri.getLastPathSegment());
            if (id <= 0) {
                return -1;
            }
            this.id = id;
            return id;
        }

        // An existing row is updated by _id; success needs exactly one changed row, so zero or
        // several matches return -1.
        contentValues.put("state_update", 1);
        int count = contentResolver.update
                (contentUri,
                        contentValues,
                        "_id = ?",
                        new String[]{Integer.toString(this.id)}
                );
        return (count == 1) ? this.id : -1;
    }

    public void setTaxId(int taxId) {
        this.taxId = taxId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public void setCompound(boolean compound) {
        this.compound = compound;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public static ArrayList<Tax> queryListByIds(ContentResolver contentResolver, ArrayList<Integer> ids) {
        // A null list counts as empty and returns an empty list without a query.
        int idsLength = ids != null ? ids.size() : 0;
        ArrayList<Tax> result = new ArrayList<Tax>(idsLength);

        StringBuffer idsBuffer = new StringBuffer();
        // Fill idsBuffer with the entry ids to be searched
        for (int i = 0; i < idsLength; i++) {
            // Ids are joined into text such as 3, 7, 9 for the IN clause, with no separator after
            // the last one.
            idsBuffer.append(Integer.toString(ids.get(i)));
            if (i != idsLength - 1) {
                idsBuffer.append(", ");
            }
        }

        if (idsLength > 0) {
            final Cursor cursor =
                    contentResolver.query(
                            EvvivelContract.Tax.CONTENT_URI,
                            null,
                            "_id IN (" + idsBuffer.toString() + ")",
                            null,
                            null
                    );

            while (cursor.moveToNext()) {
                final Tax tax = new Tax();
                // The row's _id goes into taxId while id stays null, and only name, rate and
                // compound are read; number and original are left unset, unlike readCursor.
                tax.setTaxId(cursor.getInt(cursor.getColumnIndex("_id")));
                tax.setName(cursor.getString(cursor.getColumnIndex("name")));
                tax.setRate(DbUtils.getDecimal(cursor, "rate"));
                tax.setCompound(DbUtils.getBoolean(cursor, "compound", false));
                result.add(tax);
            }
            cursor.close();
        }
        return result;
    }

    public static SparseArray<Tax> queryMapByIds(ContentResolver contentResolver, List<Integer> ids) {
        SparseArray<Tax> result = new SparseArray<Tax>();
        // Unlike queryListByIds, ids must not be null here; an empty list returns an empty map
        // without a query.
        if (ids.size() == 0) {
            return result;
        }

        String selection = DbUtils.buildInClause("_id", IntegerListUtils.toIntArray(ids));
        Cursor cursor = contentResolver.query(EvvivelContract.Tax.CONTENT_URI, null, selection, null, null);
        try {
            while (cursor.moveToNext()) {
                Tax tax = new Tax();
                tax.readCursor(cursor);
                // Each tax is keyed by its _id, so a requested id with no row is simply absent
                // from the result.
                result.put(tax.getId(), tax);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || Tax.class != o.getClass()) {
            return false;
        }

        Tax tax = (Tax) o;

        if (compound != tax.compound) {
            return false;
        }

        if (contentUri != null ? !contentUri.equals(tax.contentUri) : tax.contentUri != null) {
            return false;
        }

        if (id != null ? !id.equals(tax.id) : tax.id != null) {
            return false;
        }

        // Null and empty names count as equal through TextUtils.isEmpty; number follows the same
        // rule below.
        if (!(TextUtils.isEmpty(name) ? TextUtils.isEmpty(tax.name) : name.equals(tax.name))) {
            return false;
        }

        if (!(TextUtils.isEmpty(number) ? TextUtils.isEmpty(tax.number) : number.equals(tax.number))) {
            return false;
        }

        // We can't use 'rate != null ? !rate.equals(tax.rate) : tax.rate != null' since
        // BigDecimal.equals(...) compares BigDecimal values with scales as being different.
        // Ex: new BigDecimal("1.1").equals(new BigDecimal("1.10")); returns false.
        if (!(rate.compareTo(tax.rate) == 0)) {
            return false;
        }

        if (taxId != null ? !taxId.equals(tax.taxId) : tax.taxId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (taxId != null ? taxId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // rate is hashed through its double value, so 1.1 and 1.10, which are equal under
        // compareTo, get the same hash; the other fields join the usual multiply-by-31 chain.
        result = 31 * result + (rate != null ? Double.valueOf(rate.doubleValue()).hashCode() : 0);
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (compound ? 1 : 0);
        result = 31 * result + (contentUri != null ? contentUri.hashCode() : 0);
        return result;
    }
}
