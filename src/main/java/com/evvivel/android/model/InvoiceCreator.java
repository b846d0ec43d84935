/*
 * Parcelable.Creator that Parcel unmarshalling uses to rebuild Invoice objects and to allocate
 * Invoice arrays.
 */
package com.evvivel.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/* package */ final class InvoiceCreator implements Parcelable.Creator<Invoice> {
    /**
     * Builds each Invoice through Invoice's Parcel constructor.
     */
    @Override
    public Invoice createFromParcel(Parcel source) {
        return new Invoice(source);
    }

    @Override
    public Invoice[] newArray(int size) {
        // The slots of the array start null.
        return new Invoice[size];
    }
}
