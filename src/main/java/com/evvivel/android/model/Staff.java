/*
 * Model of one staff row in the Staff content provider, used both as a Persistable and as a Worker
 * of type STAFF. Values come in through readFromCursor; fromCursor also fills a second copy, the
 * snapshot, from the same row. Values go out through toContentValues and save, which inserts when
 * no row id is known and otherwise updates by row id with state_update set. Static finders query
 * the provider by staff_id, by row id, by a list of row ids, or for all ids and the row count.
 * equals treats empty and null strings alike and compares rate and signupDate by value, and
 * hashCode is built to agree with that.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class Staff implements Persistable, Worker {

	/**
	 * The same URI for every instance, yet it is still part of equals and hashCode.
	 */
	private final Uri contentUri = EvvivelContract.Staff.CONTENT_URI;

	// DB FIELDS
	private Integer rowId;
	/**
	 * Read from the "staff_id" column and returned by getOwnerId; rowId, the provider "_id", is
	 * separate and is null until the row is stored.
	 */
	private Integer staffId;
	private String username;
	private String firstName;
	private String lastName;
	private String email;
	private String businessPhone;
	private String mobilePhone;
	private String homePhone;
	private String fax;
	/**
	 * Written to the provider as a plain decimal string.
	 */
	private BigDecimal rate;
	private int lastLogin;
	private int numberOfLogins;
	/**
	 * Written as epoch milliseconds.
	 */
	private Date signupDate;
	private String street1;
	private String street2;
	private String city;
	private String state;
	private String country;
	private String postalCode;
	private String notes;


	/**
	 * Holds a second Staff read from the same cursor row; only fromCursor fills it, and equals and
	 * hashCode ignore it.
	 */
	private Staff snapshot;

	public Staff() {
	}


	public Staff(Integer rowId, Integer staffId) {
		this.rowId = rowId;
		this.staffId = staffId;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues newvalues = new ContentValues();
		newvalues.put("username", username);
		newvalues.put("first_name", firstName);
		newvalues.put("last_name", lastName);
		newvalues.put("email", email);
		newvalues.put("business_phone", businessPhone);
		newvalues.put("mobile_phone", mobilePhone);
		newvalues.put("home_phone", homePhone);
		newvalues.put("fax", fax);
		if (rate != null) {
			newvalues.put("rate", rate.toPlainString());
		}
		newvalues.put("last_login", lastLogin);
		newvalues.put("number_of_logins", numberOfLogins);
		if (signupDate != null) {
			newvalues.put("signup_date", signupDate.getTime());
		}
		newvalues.put("street1", street1);
		newvalues.put("street2", street2);
		newvalues.put("city", city);
		newvalues.put("state", state);
		newvalues.put("country", country);
		newvalues.put("code", postalCode);
		newvalues.put("notes", notes);
		return newvalues;
	}


	/**
	 * Reads the cursor's current row, so the caller must have positioned it; "_id" is read with
	 * getInt directly, not through DbUtils.
	 */
	public void readFromCursor(Cursor cursor) {
		int rowIdCol = cursor.getColumnIndex("_id");
		rowId = cursor.getInt(rowIdCol);
		staffId = DbUtils.getNullableInt(cursor, "staff_id");
		username = DbUtils.getString(cursor, "username");
		firstName = DbUtils.getString(cursor, "first_name");
		lastName = DbUtils.getString(cursor, "last_name");
		email = DbUtils.getString(cursor, "email");
		businessPhone = DbUtils.getString(cursor, "business_phone");
		mobilePhone = DbUtils.getString(cursor, "mobile_phone");
		homePhone = DbUtils.getString(cursor, "home_phone");
		fax = DbUtils.getString(cursor, "fax");
		rate = DbUtils.getDecimal(cursor, "rate");
		lastLogin = DbUtils.getInt(cursor, "last_login");
		numberOfLogins = DbUtils.getInt(cursor, "number_of_logins");
		signupDate = DbUtils.getDate(cursor, "signup_date");
		street1 = DbUtils.getString(cursor, "street1");
		street2 = DbUtils.getString(cursor, "street2");
		city = DbUtils.getString(cursor, "city");
		state = DbUtils.getString(cursor, "state");
		country = DbUtils.getString(cursor, "country");
		postalCode = DbUtils.getString(cursor, "code");
		notes = DbUtils.getString(cursor, "notes");
	}



	/**
	 * Returns the row id on success and -1 on failure; a null rowId selects insert, anything else
	 * selects update.
	 */
	public int save(ContentResolver cr) {
		ContentValues newvalues = this.toContentValues();

		if (rowId == null) {
			newvalues.put("staff_id", 1);
			Uri uri = cr.insert(contentUri, newvalues);
			if (uri == null) {
				return -1;
			}
			// The new row id is the last path segment of the returned URI, for example
			// ".../staff/17" gives 17. An id of 0 or -1 is treated as a failed insert, and rowId
			// is left null.
			Integer newId = Integer.parseInt(uri.getLastPathSegment());
			if (newId == 0 || newId == -1) {
				return -1;
			}
			rowId = newId;
			return rowId;
		} else {
			// The update counts as a success only when exactly one row changed.
			newvalues.put("state_update", 1);
			int result = cr.update(contentUri, newvalues, "_id = ?",
					new String[] { Integer.toString(rowId) });
			if (result == 1) {
				return rowId;
			} else {
				return -1;
			}
		}
	}


	/**
	 * Uses the first matching row, and returns null when no row matches or the query gives no
	 * cursor.
	 */
	public static Staff findByStaffId(ContentResolver cr, int staffId) {
		Cursor cursor = cr.query(EvvivelContract.Staff.CONTENT_URI, null, "staff_id = ?",
				new String[] { Integer.toString(staffId) }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return fromCursor(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * An empty cursor gives a blank Staff with no snapshot rather than null. Otherwise the current
	 * row is read twice, once into the result and once into its snapshot.
	 */
	public static Staff fromCursor(Cursor c) {
		if (c == null) {
			throw new IllegalArgumentException("cursor argument is null");
		}
		if (c.getCount() == 0) {
			return new Staff();
		}
		Staff e = new Staff(null, null);
		e.readFromCursor(c);
		e.snapshot = new Staff(null, null);
		e.snapshot.readFromCursor(c);
		return e;
	}

	/**
	 * For example, "Ann" and "Lee" give "Ann Lee", "" and "Lee" give "Lee", and "Ann" and "" give
	 * "Ann". Both names must be non-null because length() is called on them.
	 */
	@Override
	public String getDisplayName() {
		if (firstName.length() > 0 && lastName.length() > 0) {
			return firstName + " " + lastName;
		} else if (firstName.length() > 0) {
			return firstName;
		}

		return lastName;
	}

	/**
	 * Picks the first non-empty number in the order business, mobile, home, and returns null when
	 * all three are empty or null.
	 */
	public String getPrimaryPhone() {
		if (!TextUtils.isEmpty(businessPhone)) {
			return businessPhone;
		} else if (!TextUtils.isEmpty(mobilePhone)) {
			return mobilePhone;
		} else if (!TextUtils.isEmpty(homePhone)) {
			return homePhone;
		}
		return null;
	}

	public String getEmail() {
		return email;
	}

	// Empty and null strings are treated as equal.
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null || Staff.class != other.getClass())
			return false;
		Staff staff = (Staff) other;
		if (lastLogin != staff.lastLogin)
			return false;
		if (numberOfLogins != staff.numberOfLogins)
			return false;
		// For example, businessPhone "" against null counts as equal, but "555" against null does
		// not.
		if (!TextUtils.isEmpty(businessPhone) ? !businessPhone.equals(staff.businessPhone)
				: !TextUtils.isEmpty(staff.businessPhone))
			return false;
		if (!TextUtils.isEmpty(city) ? !city.equals(staff.city) : !TextUtils.isEmpty(staff.city))
			return false;
		if (!TextUtils.isEmpty(postalCode) ? !postalCode.equals(staff.postalCode)
				: !TextUtils.isEmpty(staff.postalCode))
			return false;
		if (contentUri != null ? !contentUri.equals(staff.contentUri)
				: staff.contentUri != null)
			return false;
		if (!TextUtils.isEmpty(country) ? !country.equals(staff.country)
				: !TextUtils.isEmpty(staff.country))
			return false;
		if (!TextUtils.isEmpty(email) ? !email.equals(staff.email) : !TextUtils.isEmpty(staff.email))
			return false;
		if (!TextUtils.isEmpty(fax) ? !fax.equals(staff.fax) : !TextUtils.isEmpty(staff.fax))
			return false;
		if (!TextUtils.isEmpty(firstName) ? !firstName.equals(staff.firstName)
				: !TextUtils.isEmpty(staff.firstName))
			return false;
		if (!TextUtils.isEmpty(homePhone) ? !homePhone.equals(staff.homePhone)
				: !TextUtils.isEmpty(staff.homePhone))
			return false;
		// rowId must match too, so an unsaved copy never equals its stored row even when every
		// other field agrees.
		if (rowId != null ? !rowId.equals(staff.rowId) : staff.rowId != null)
			return false;
		if (!TextUtils.isEmpty(lastName) ? !lastName.equals(staff.lastName)
				: !TextUtils.isEmpty(staff.lastName))
			return false;
		if (!TextUtils.isEmpty(mobilePhone) ? !mobilePhone.equals(staff.mobilePhone)
				: !TextUtils.isEmpty(staff.mobilePhone))
			return false;
		if (!TextUtils.isEmpty(notes) ? !notes.equals(staff.notes) : !TextUtils.isEmpty(staff.notes))
			return false;
		// Uses compareTo, so a rate of 1.5 equals 1.50 even though BigDecimal.equals would say
		// they differ.
		if (rate != null ? staff.rate == null || rate.compareTo(staff.rate) != 0 : staff.rate != null)
			return false;
		// Dates are compared by their millisecond value.
		if (signupDate != null ? staff.signupDate == null || signupDate.compareTo(staff.signupDate) != 0
				: staff.signupDate != null)
			return false;
		if (staffId != null ? !staffId.equals(staff.staffId)
				: staff.staffId != null)
			return false;
		if (!TextUtils.isEmpty(state) ? !state.equals(staff.state) : !TextUtils.isEmpty(staff.state))
			return false;
		if (!TextUtils.isEmpty(street1) ? !street1.equals(staff.street1)
				: !TextUtils.isEmpty(staff.street1))
			return false;
		if (!TextUtils.isEmpty(street2) ? !street2.equals(staff.street2)
				: !TextUtils.isEmpty(staff.street2))
			return false;
		if (!TextUtils.isEmpty(username) ? !username.equals(staff.username)
				: !TextUtils.isEmpty(staff.username))
			return false;

		return true;
	}


	@Override
	public int hashCode() {
		// Folds the fields together with the multiplier 31, starting from rowId.
		int result = rowId != null ? rowId.hashCode() : 0;
		result = 31 * result + (staffId != null ? staffId.hashCode() : 0);
		// A null string adds 0, and "" also hashes to 0, so null and empty fields hash alike, as
		// equals requires.
		result = 31 * result + (username != null ? username.hashCode() : 0);
		result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
		result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
		result = 31 * result + (email != null ? email.hashCode() : 0);
		result = 31 * result
				+ (businessPhone != null ? businessPhone.hashCode() : 0);
		result = 31 * result
				+ (mobilePhone != null ? mobilePhone.hashCode() : 0);
		result = 31 * result + (homePhone != null ? homePhone.hashCode() : 0);
		result = 31 * result + (fax != null ? fax.hashCode() : 0);
		// Trailing zeros are stripped so that 1.5 and 1.50, which equals treats as the same, hash
		// the same. Any zero rate adds 0, so 0 and 0.00 also agree.
		result = 31 * result + (rate != null && rate.signum() != 0 ? rate.stripTrailingZeros().hashCode() : 0);
		result = 31 * result + lastLogin;
		result = 31 * result + numberOfLogins;
		result = 31 * result + (signupDate != null ? signupDate.hashCode() : 0);
		result = 31 * result + (street1 != null ? street1.hashCode() : 0);
		result = 31 * result + (street2 != null ? street2.hashCode() : 0);
		result = 31 * result + (city != null ? city.hashCode() : 0);
		result = 31 * result + (state != null ? state.hashCode() : 0);
		result = 31 * result + (country != null ? country.hashCode() : 0);
		result = 31 * result + (postalCode != null ? postalCode.hashCode() : 0);
		result = 31 * result + (notes != null ? notes.hashCode() : 0);
		result = 31 * result + (contentUri != null ? contentUri.hashCode() : 0);
		return result;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getUsername() {
		return username;
	}


	/**
	 * Returns the row with this "_id", or null when there is none.
	 */
	public static Staff findByRowId(ContentResolver cr, int id) {
		Cursor cursor = cr.query(EvvivelContract.Staff.CONTENT_URI, null, "_id = ?",
				new String[] { Integer.toString(id) }, null);
		try {
			if (cursor.moveToFirst()) {
				return fromCursor(cursor);
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Collects the "_id" row ids, not staff_id values, in the order the provider returns them.
	 */
	public static ArrayList<Integer> getAllIds(ContentResolver cr) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = cr.query(EvvivelContract.Staff.CONTENT_URI, null, null, null, null);
		try {
			while (c.moveToNext()) {
				int staffId = c.getInt(c.getColumnIndex("_id"));
				ids.add(staffId);
			}
		} finally {
			c.close();
		}
		return ids;
	}

	/**
	 * A null ids array gives null. Otherwise the array is sized by the row count and filled in the
	 * provider's order, which need not follow the order of ids. Ids with no row are simply missing
	 * from the result.
	 */
	public static Staff[] findByIds(ContentResolver cr, int[] ids) {
		if (ids != null) {
			Cursor c = cr.query(EvvivelContract.Staff.CONTENT_URI, null,
					DbUtils.buildInClause("_id", ids), null, null);
			try {
				Staff[] arr = new Staff[c.getCount()];
				int i = 0;
				while (c.moveToNext()) {
					arr[i] = fromCursor(c);
					i++;
				}
				return arr;
			} finally {
				c.close();
			}
		}
		return null;

	}

	@Override
	public Integer getId() {
		return rowId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}


	/**
	 * Asks the provider for a single count(*) column and reads it from the first row.
	 */
	public static int count(ContentResolver cr) {
		Cursor c = cr.query(EvvivelContract.Staff.CONTENT_URI, new String[] { "count(*)" }, null, null, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}


	/**
	 * The owner id is staffId, not the provider row id returned by getId.
	 */
	@Override
	public Integer getOwnerId() {
		return this.staffId;
	}

	@Override
	public Worker.WorkerType getType() {
		return Worker.WorkerType.STAFF;
	}


	public Integer getStaffId() {
		return staffId;
	}

}
