/*
 * Reads typed values from a Cursor by column name and builds SQL selection text with values
 * written straight into the string. buildWhereClause combines a folder filter with the LIKE search
 * from buildLikeClause, and buildInClause lists integer ids. queryId runs a ContentResolver query
 * that maps one column value to the matching row's _ID. Column names are resolved with
 * getColumnIndex, which yields -1 for an unknown column; only getBoolean checks for that.
 */
package com.evvivel.android.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.math.BigDecimal;
import java.util.Date;

public class DbUtils {

	/**
	 * Folder codes accepted by buildWhereClause, each mapped to the folder column value 'active',
	 * 'archived' or 'deleted'.
	 */
	public final static int ACTIVE_FOLDER = 0;
	public final static int ARCHIVED_FOLDER = 1;
	public final static int DELETED_FOLDER = 2;

	public static String buildWhereClause(String tableName, int where, String filterText,
			String[] filters) {
		StringBuilder sb = new StringBuilder();

		sb.append(tableName).append(".");

		switch (where) {
			case ACTIVE_FOLDER :
				sb.append("folder = 'active' ");
				break;
			case ARCHIVED_FOLDER :
				sb.append("folder = 'archived' ");
				break;
			case DELETED_FOLDER :
				sb.append("folder = 'deleted' ");
				break;
		}

		// Same test as in buildLikeClause, so 'and' is appended only when that method will return
		// a non-empty clause.
		if (filterText != null && !"".equals(filterText) && filters != null && filters.length > 0) {
			sb.append("and ");
		}

		// Example: table invoice, ACTIVE_FOLDER, text ab and filters name and notes give
		// invoice.folder = 'active' and (name like '%ab%' or notes like '%ab%'); trim drops the
		// trailing space when no search clause follows.
		return sb.append(buildLikeClause(filterText, filters)).toString().trim();
	}

	public static Date getDate(Cursor c, String col_name) {
		return DateUtils.toDate(c.getLong(c.getColumnIndex(col_name)));
	}

	public static int getInt(Cursor c, String col_name) {
		return c.getInt(c.getColumnIndex(col_name));
	}

	public static int[] getIntArray(Cursor c, String idCol) {
		int[] idArray = new int[c.getCount()];
		int ctr = 0;
		int position = c.getPosition();

		// Moving to -1 makes the first moveToNext land on row 0; the caller's position is restored
		// afterwards so an iteration in progress is not disturbed.
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			idArray[ctr++] = DbUtils.getInt(c, idCol);
		}
		c.moveToPosition(position);

		return idArray;
	}

	
	public static Integer getNullableInt(Cursor c, String col_name) {
		int ret = 0;
		int column = c.getColumnIndex(col_name);
		// SQL NULL yields a null Integer; otherwise the column is read with getInt and boxed.
		if (c.isNull(column)) {
			return null;
		}
		ret = c.getInt(column);
		return ret;
	}

	public static String getString(Cursor c, String col_name) {
		return c.getString(c.getColumnIndex(col_name));
	}

	public static String getStringOrEmpty(Cursor c, String string) {
		String getString = getString(c, string);
		return getString == null ? "" : getString;
	}

	public static String buildLikeClause(String filterText, String[] filters) {
		StringBuilder sb = new StringBuilder();

		if (filterText != null && !"".equals(filterText) && filters != null && filters.length > 0) {
			sb.append("(");
			int ctr = 0;
			for (String filter : filters) {
				if (ctr > 0) {
					sb.append(" or ");
				}
				sb.append(filter);
				sb.append(" like '%");
				// Doubling single quotes keeps the search text inside the quoted SQL literal; the
				// % on both sides matches the text anywhere in each column.
				sb.append(filterText.replace("'", "''"));
				sb.append("%'");
				ctr++;
			}
			sb.append(")");
		}

		return sb.toString().trim();
	}

	public static BigDecimal getDecimal(Cursor cursor, String colName) {
		if (cursor == null) {
			throw new IllegalArgumentException("Null cursor argument");
		}
		return getDecimal(cursor, cursor.getColumnIndex(colName));
	}

	public static BigDecimal getDecimal(Cursor cursor, int columnIndex) {
		if (cursor == null) {
			throw new IllegalArgumentException("Null cursor argument");
		}
		// NULL reads as zero; other values are read as text and parsed by BigDecimal, which throws
		// NumberFormatException on non-numeric text.
		if (cursor.isNull(columnIndex)) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(cursor.getString(columnIndex));
	}

	/**
	 * Returns boolean value from the cursor based on column name, or the
	 * default value if the column is missing or null
	 */
	public static boolean getBoolean(Cursor cursor, String columnName, boolean defaultValue) {
		int columnIndex = cursor.getColumnIndex(columnName);
		// A missing column (-1) or a NULL gives the default; any non-zero integer counts as true.
		if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
			int value = cursor.getInt(columnIndex);
			return value != 0;
		} else {
			return defaultValue;
		}
	}

	public static String buildInClause(String columnName, int[] idValues) {
		return buildInClause(columnName, idValues, false);
	}

	public static String buildInClause(String columnName, int[] idValues, boolean isNot) {
		StringBuilder sb = new StringBuilder(columnName);
		if (isNot) {
			sb.append(" NOT");
		}
		sb.append(" IN (");
		// Example: column id, ids 3 and 5 and isNot true give id NOT IN (3, 5); the separator is
		// skipped after the last id.
		for (int i = 0; i < idValues.length; i++) {
			sb.append(idValues[i]);
			if (i != idValues.length - 1) {
				sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	public static Integer queryId(ContentResolver contentResolver, Uri contentUri,
			String columnName, Integer value) {

		// A null value returns null without running a query.
		if (value == null) {
			return null;
		}

		String selection = columnName + " = ?";
		Cursor cursor = contentResolver.query(contentUri, new String[] { BaseColumns._ID },
				selection, new String[] { Integer.toString(value) }, null);
		try {
			// Only the first matching row is used; the finally block closes the cursor on every
			// path, including the early return.
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			else {
				return getInt(cursor, BaseColumns._ID);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
}
