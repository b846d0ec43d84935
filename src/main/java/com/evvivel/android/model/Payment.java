/*
 * Maps a payment row to fields and back. fromCursor reads every column, including the local _id.
 * toContentValues writes all of them except _id, with the amount as a plain string and the date as
 * epoch seconds. equals compares all seven fields, and hashCode uses only the three id fields.
 */
package com.evvivel.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.DbUtils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A payment row of an invoice. As on other models, the local row id is read through
 * getExpenseId, and is null for a payment not yet stored.
 */
public class Payment {

    private Integer localId;
    private Integer paymentId;
    private Integer invoiceId;
    /**
     * A new payment starts at zero; fromCursor replaces this with whatever DbUtils.getDecimal
     * returns.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private String type;
    private Date date;
    private String notes;

    public static Payment fromCursor(Cursor cursor) {
        Payment payment = new Payment();
        payment.localId = DbUtils.getNullableInt(cursor, "_id");
        payment.paymentId = DbUtils.getNullableInt(cursor, "payment_id");
        payment.invoiceId = DbUtils.getNullableInt(cursor, "invoice_id");
        payment.amount = DbUtils.getDecimal(cursor, "amount");
        payment.type = DbUtils.getString(cursor, "type");
        payment.date = DbUtils.getDate(cursor, "date");
        payment.notes = DbUtils.getString(cursor, "notes");
        return payment;
    }

    /**
     * The row's columns; invoice_id is the invoice's local id.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("payment_id", paymentId);
        values.put("invoice_id", invoiceId);
        // A null amount is written as null, not as zero.
        values.put("amount", amount == null ? null : amount.toPlainString());
        values.put("type", type);
        values.put("date", date == null ? null : DateUtils.toEpochSeconds(date));
        values.put("notes", notes);
        return values;
    }

    public void setInvoiceId(Integer invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getExpenseId() {
        return localId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Payment.class != o.getClass()) {
            return false;
        }
        Payment that = (Payment) o;
        return (localId != null ? localId.equals(that.localId) : that.localId == null)
                && (paymentId != null ? paymentId.equals(that.paymentId) : that.paymentId == null)
                && (invoiceId != null ? invoiceId.equals(that.invoiceId) : that.invoiceId == null)
                && (amount != null ? that.amount != null && amount.compareTo(that.amount) == 0 : that.amount == null)
                && (type != null ? type.equals(that.type) : that.type == null)
                && (date != null ? date.equals(that.date) : that.date == null)
                && (notes != null ? notes.equals(that.notes) : that.notes == null);
    }

    @Override
    public int hashCode() {
        // Amount, type, date and notes are left out. Payments that are equal therefore still share
        // a hash, even when their amounts differ only in scale, such as 10.0 and 10.00.
        int result = localId != null ? localId.hashCode() : 0;
        result = 31 * result + (paymentId != null ? paymentId.hashCode() : 0);
        return 31 * result + (invoiceId != null ? invoiceId.hashCode() : 0);
    }
}
