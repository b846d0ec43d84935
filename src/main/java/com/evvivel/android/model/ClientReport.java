/*
 * Holds a client's invoice amounts and currency and writes them as one row of the provider's
 * client report table. The first save inserts the row and keeps its ID, and later saves update
 * that same row.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.evvivel.android.provider.EvvivelContract;

import java.math.BigDecimal;

public class ClientReport implements Persistable {

    private Integer clientId;
    private BigDecimal total;
    private BigDecimal paid;
    private BigDecimal outstanding;
    private String currencyCode;
    private final Uri contentUri = EvvivelContract.ClientReport.CONTENT_URI;
    private Integer reportId;
    
    /**
     * Amounts are stored as BigDecimal strings so no precision is lost, null amounts stay null,
     * and client_id is left out when unset.
     */
    @Override
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        if (clientId != null) {
            cv.put("client_id", clientId);
        }
        cv.put("total", total != null ? total.toString() : null);
        cv.put("paid", paid != null ? paid.toString() : null);
        cv.put("outstanding", outstanding != null ? outstanding.toString() : null);
        cv.put("currency_code", currencyCode);

        return cv;
    }

    /**
     * Updates the row with reportId when it is known, otherwise inserts and remembers the new ID
     * so later saves update it. Returns that ID, or -1 when the update did not change exactly one
     * row or the inserted ID is not positive.
     */
    public int save(final ContentResolver resolver) throws RemoteException, OperationApplicationException {
        final ContentValues cv = toContentValues();
        int result = -1;
        if (reportId != null) {
            final String selection = "_id = ?";
            final String[] selectionArgs = new String[] { reportId.toString() };
            final int updateCount = resolver.update(contentUri, cv, selection, selectionArgs);
            // Yay! Update Succesful
            if (updateCount == 1) {
                result = reportId;
            } else {
                // Darn! Update Failed
                result = -1;
            }
        } else {
            Uri firstInvoice = resolver.insert(contentUri, cv);
            // The row ID is the last path segment of the URI the insert returns.
            final int insertedId = Integer.parseInt(firstInvoice.getLastPathSegment());
            if (insertedId > 0) {
                reportId = insertedId;
                result = reportId;
            } else {
                result = -1;
            }
        }
        return result;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }
    
    public void setTotal(BigDecimal total) {
        this.total = total;
    }
    
    public void setPaid(BigDecimal paid) {
        this.paid = paid;
    }
    
    public void setOutstanding(BigDecimal outstanding) {
        this.outstanding = outstanding;
    }
    
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
