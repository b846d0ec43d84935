/*
 * Paired read and write helpers for Parcel that carry nullable values. Each readX must be called
 * in the same order as its matching writeX, or the following fields are read from the wrong
 * positions. Nulls are marked in three ways: a leading 1/0 flag byte for strings and lists, the
 * value -1 for Integer and Date, and an empty string for BigDecimal.
 */
package com.evvivel.android.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ParcelUtils {

    public static BigDecimal readBigDecimal(Parcel in) {
        String decimalStr = in.readString();

        // writeBigDecimal writes an empty string for null, so an empty string reads back as null.
        if (TextUtils.isEmpty(decimalStr)) {
            return null;
        }

        return new BigDecimal(decimalStr);
    }

    public static boolean readBoolean(Parcel in) {
        // Any stored value other than 1 reads as false.
        return in.readInt() == 1;
    }

    public static Date readDate(Parcel in) {
        long epoch = in.readLong();

        // -1 marks null, so a Date at epoch millisecond -1 also reads back as null.
        if (-1 == epoch) {
            return null;
        }

        return new Date(epoch);
    }

    public static Integer readInteger(Parcel in) {
        int data = in.readInt();

        // A real Integer of -1 is indistinguishable from null here and comes back as null.
        if (-1 == data) {
            return null;
        }

        return data;
    }

    public static List<Integer> readIntegerList(Parcel in) {
        boolean hasList = in.readByte() == 1;

        if (hasList) {
            // writeIntegerList stores the size before the array, so the array can be created at
            // exactly the length readIntArray expects.
            int size = in.readInt();
            int[] ids = new int[size];
            in.readIntArray(ids);

            return IntegerListUtils.toIntegerList(ids);
        }

        return null;
    }

    public static <T extends Parcelable> List<T> readParcelableList(
            Parcel in,
            List<T> list,
            Parcelable.Creator<T> creator) {

        boolean hasList = in.readByte() == 1;

        if (hasList) {
            // The caller's list is filled in place, and that same list is returned.
            in.readTypedList(list, creator);

            return list;
        }

        return null;
    }

    public static String readString(Parcel in) {
        if ((in.readByte() == 1)) {
            return in.readString();
        }

        return null;
    }

    public static void writeBigDecimal(Parcel out, BigDecimal bigDecimal) {
        // toPlainString avoids exponent notation; for example, 1E+3 is written as "1000", which
        // the BigDecimal constructor reads back.
        out.writeString(
                null != bigDecimal ? bigDecimal.toPlainString() : ""
        );
    }

    public static void writeBoolean(Parcel out, boolean value) {
        out.writeInt(value ? 1 : 0);
    }

    public static void writeDate(Parcel out, Date date) {
        out.writeLong(
                (null != date) ? date.getTime() : -1
        );
    }

    public static void writeInteger(Parcel out, Integer data) {
        out.writeInt(
                null != data ? data : -1
        );
    }

    public static void writeIntegerList(Parcel out, List<Integer> data) {
        if (null != data) {
            out.writeByte((byte) 1);
            out.writeInt(data.size());
            out.writeIntArray(IntegerListUtils.toIntArray(data));
        } else {
            out.writeByte((byte) 0);
        }
    }

    public static <T extends Parcelable> void writeParcelableList(Parcel out,
                                                                  List<T> data) {

        if (null != data) {
            out.writeByte((byte) 1);
            out.writeTypedList(data);
        } else {
            out.writeByte((byte) 0);
        }
    }

    /**
     * The flag byte keeps null distinct from an empty string.
     */
    public static void writeString(Parcel out, String string) {
        if (null != string) {
            out.writeByte((byte) 1);
            out.writeString(string);
        } else {
            out.writeByte((byte) 0);
        }
    }
}
