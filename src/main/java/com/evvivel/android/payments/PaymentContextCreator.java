/*
 * Rebuilds `PaymentContext` objects from a `Parcel` through their `Parcel` constructor and makes
 * typed arrays, as `Parcelable.Creator` requires.
 */
package com.evvivel.android.payments;

import android.os.Parcel;
import android.os.Parcelable;

final class PaymentContextCreator implements Parcelable.Creator<PaymentContext> {

    @Override
    public PaymentContext createFromParcel(Parcel source) {
        return new PaymentContext(source);
    }

    @Override
    public PaymentContext[] newArray(int size) {
        return new PaymentContext[size];
    }
}
