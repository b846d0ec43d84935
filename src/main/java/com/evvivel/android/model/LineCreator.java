/*
 * Rebuilds a Line from a parcel through its parcel constructor and allocates Line arrays for
 * Parcelable.
 */
package com.evvivel.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LineCreator implements Parcelable.Creator<Line> {
    @Override
    public Line createFromParcel(Parcel source) {
        return new Line(source);
    }

    @Override
    public Line[] newArray(int size) {
        return new Line[size];
    }
}
