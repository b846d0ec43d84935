/*
 * Models one contact row of the provider: a row ID, a contact ID, an email, first and last names
 * and two phone numbers. Contacts are read from cursor rows by fromCursor or loadById, and Client
 * keeps them, adding client_id itself when it saves them, since this class holds no client
 * reference. Equality treats empty and null text as the same value.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;

public class Contact implements Persistable {

    /**
     * Row ID in the provider; Client keys its contact map on it. Null until setRowId or
     * readFromCursor sets it.
     */
    private Integer rowId;
    /**
     * Read from the contact_id column; no setter writes it and toContentValues does not send it.
     */
    private Integer contactId;
    private String email;
    private String firstName;
    private String lastName;
    private String phone1;
    private String phone2;

    public void setRowId(Integer rowId) {
        this.rowId = rowId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public Integer getRowId() {
        return rowId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    /**
     * rowId and contactId must match, with null equal only to null; text fields treat null and
     * empty as equal, so a field read as null matches one set to an empty string.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Contact.class != o.getClass()) {
            return false;
        }

        final Contact contact = (Contact) o;

        // Row ID check
        if (rowId != null ? !rowId.equals(contact.rowId) : contact.rowId != null) {
            return false;
        }

        // Contact ID check
        if (contactId != null ? !contactId.equals(contact.contactId) : contact.contactId != null) {
            return false;
        }

        // Empty and null text fields are treated as equal
        if (!TextUtils.isEmpty(email) ? !email.equals(contact.email) : !TextUtils.isEmpty(contact.email)) {
            return false;
        } else if (!TextUtils.isEmpty(firstName) ? !firstName.equals(contact.firstName) : !TextUtils.isEmpty(contact.firstName)) {
            return false;
        } else if (!TextUtils.isEmpty(lastName) ? !lastName.equals(contact.lastName) : !TextUtils.isEmpty(contact.lastName)) {
            return false;
        } else if (!TextUtils.isEmpty(phone1) ? !phone1.equals(contact.phone1) : !TextUtils.isEmpty(contact.phone1)) {
            return false;
        } else if (!TextUtils.isEmpty(phone2) ? !phone2.equals(contact.phone2) : !TextUtils.isEmpty(contact.phone2)) {
            return false;
        }

        return true;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    /**
     * Starts from contactId and folds in the text fields with 31 as the multiplier, null adding 0;
     * rowId does not enter the hash.
     */
    @Override
    public int hashCode() {
        int result = contactId != null ? contactId.hashCode() : 0;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (phone1 != null ? phone1.hashCode() : 0);
        result = 31 * result + (phone2 != null ? phone2.hashCode() : 0);
        return result;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Same fallback order as the client's display name: full name, then the single non-empty name,
     * then the email.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            return firstName + " " + lastName;
        }
        else if (!TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            return firstName;
        }
        else if (TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            return lastName;
        }
        else {
            return email;
        }
    }
    
    @Override
    public ContentValues toContentValues() {
        // Holds only the text fields; Client.saveContacts adds client_id, and the row and contact
        // IDs are not written.
        ContentValues cv = new ContentValues();

        cv.put(Columns.EMAIL, email);
        cv.put(Columns.FIRST_NAME, firstName);
        cv.put(Columns.LAST_NAME, lastName);

        cv.put(Columns.PHONE1, phone1);
        cv.put(Columns.PHONE2, phone2);

        return cv;
    }

    /**
     * The cursor must already be on a contact row; no position check is made before reading.
     */
    public static Contact fromCursor(Cursor cursor) {
        final Contact contact = new Contact();
        contact.readFromCursor(cursor);
        return contact;
    }

    public void readFromCursor(Cursor cursor) {

        rowId = DbUtils.getNullableInt(cursor, Columns._ID);
        contactId = DbUtils.getNullableInt(cursor, Columns.CONTACT_ID);
        email = DbUtils.getString(cursor, Columns.EMAIL);
        firstName = DbUtils.getString(cursor, Columns.FIRST_NAME);
        lastName = DbUtils.getString(cursor, Columns.LAST_NAME);
        phone1 = DbUtils.getString(cursor, Columns.PHONE1);
        phone2 = DbUtils.getString(cursor, Columns.PHONE2);

    }

    /**
     * Returns the contact with the given _id, or null when no row matches. contactId must not be
     * null, because Integer.toString unboxes it.
     */
    public static Contact loadById(ContentResolver resolver, Integer contactId) {
        final String contactSelection = Contact.Columns._ID + " = ?";
        final String[] contactSelectionArgs = new String[] { Integer.toString(contactId) };
        final String sortOrder = null;
        final Cursor contactCursor = resolver.query(EvvivelContract.Contact.CONTENT_URI, null, contactSelection,
                contactSelectionArgs, sortOrder);
        try {
            if (contactCursor.moveToFirst()) {
                return fromCursor(contactCursor);
            } else {
                return null;
            }
        } finally {
            contactCursor.close();
        }
    }

    /*
     * Persistable Implementation
     * ================================================================
     * Provider Contract
     * ======================================================
     */

    public interface Columns {

        // Client info
        public final static String CLIENT_ID = "client_id";

        /**
         * Column names of the provider's contact table; CLIENT_ID links a contact to its client's
         * _id and is written only by Client.
         */
        public final static String PHONE1 = "phone1";

        public final static String PHONE2 = "phone2";

        public final static String LAST_NAME = "last_name";

        public final static String FIRST_NAME = "first_name";

        public final static String EMAIL = "email";

        // Contact info
        public static final String _ID = "_id";

        public final static String CONTACT_ID = "contact_id";
    }
}
