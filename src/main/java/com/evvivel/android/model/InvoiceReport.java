/*
 * Holds report totals that the setters fill, and save writes them as one new row. Values are only
 * inserted; nothing here reads or updates a row.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.evvivel.android.provider.EvvivelContract;

import java.math.BigDecimal;

/**
 * Billed, collected and outstanding totals for one currency, stored as one invoice_report row.
 */
public class InvoiceReport implements Persistable {

    private BigDecimal billed;
    private BigDecimal collected;
    private BigDecimal outstanding;
    private String currencyCode;

    @Override
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        // toString, unlike the toPlainString used by other models, may keep exponent form: 1E+3 is
        // written as "1E+3". A null total stays null.
        cv.put("billed", billed != null ? billed.toString() : null);
        cv.put("collected", collected != null ? collected.toString() : null);
        cv.put("outstanding", outstanding != null ? outstanding.toString() : null);
        cv.put("currency_code", currencyCode);
        return cv;
    }

    /**
     * Inserts the row and returns its id.
     */
    public int save(final ContentResolver resolver) throws RemoteException, OperationApplicationException {
        // The new row id is parsed from the last path segment of the returned Uri, so a Uri ending
        // in /7 gives 7.
        return Integer.parseInt(resolver.insert(EvvivelContract.InvoiceReport.CONTENT_URI, toContentValues())
                .getLastPathSegment());
    }

    public void setBilled(BigDecimal billed) {
        this.billed = billed;
    }

    public void setCollected(BigDecimal collected) {
        this.collected = collected;
    }

    public void setOutstanding(BigDecimal outstanding) {
        this.outstanding = outstanding;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
