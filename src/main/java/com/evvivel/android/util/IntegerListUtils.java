/*
 * Converts between List<Integer>, int arrays and comma-separated strings, passing null through as
 * null.
 */
package com.evvivel.android.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class IntegerListUtils {
	/**
	 * A null list returns null, and a null element throws NullPointerException when unboxed.
	 */
	public static int[] toIntArray(List<Integer> list) {
		int[] i = null;
		if (list != null) {
			i = new int[list.size()];
			int count = 0;
			for (Integer in : list) {
				i[count++] = in.intValue();
			}
		}
		return i;
	}

	public static List<Integer> toIntegerList(int[] array) {
		List<Integer> list = null;

		if (array != null) {
			list = new ArrayList<Integer>(array.length);
			for (int val : array) {
				list.add(Integer.valueOf(val));
			}
		}

		return list;
	}
    /**
     * Null or empty input returns null, not an empty list. "1,2" gives [1,2]. "1, 2" throws
     * NumberFormatException because of the space. split drops trailing empty parts, so "1,2,"
     * gives [1,2], while "1,,2" throws.
     */
    public static ArrayList<Integer> parseIntegerList(String csv) {
        ArrayList<Integer> result = null;
        if(!TextUtils.isEmpty(csv)) {
            String[] parts = csv.split(",");
            result = new ArrayList<Integer>(parts.length);
            for(String part: parts){
                result.add(Integer.parseInt(part));
            }
        }
        return result;
    }

    /**
     * [1,2,3] gives "1,2,3", an empty list gives "", and a null list throws NullPointerException.
     */
    public static String joinIntegers(ArrayList<Integer> val) {
        StringBuilder builder = new StringBuilder();
        final int size = val.size();
        for(int i=0; i<size; ++i){
            builder.append(val.get(i));
            if(i != size - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }
}
