/*
 * Parcelable creator that rebuilds an Estimate through its Parcel constructor and allocates typed
 * Estimate arrays.
 */
package com.evvivel.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/* package */ final class EstimateCreator implements Parcelable.Creator<Estimate> {
    @Override
    public Estimate createFromParcel(Parcel source) {
        return new Estimate(source);
    }

    @Override
    public Estimate[] newArray(int size) {
        return new Estimate[size];
    }
}
