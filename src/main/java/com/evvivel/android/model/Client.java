/*
 * Models a client row in the app's content provider together with its contacts, and moves both
 * between the provider and memory. A client is filled by readFromCursor (through fromCursor or
 * loadById), edited through setters and the contact methods, and written back by save, which
 * inserts or updates the client row and then calls saveContacts. Contacts live in three
 * collections shared by these methods: newContacts waiting to be inserted, contactsById for rows
 * to update, and removedContactIds for rows to delete. captureContactIds must run before contacts
 * are put back for dropped contacts to be deleted, and a rowId of -1 marks a client not yet
 * stored.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.FreshLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class Client implements Persistable {

    private static final String LOG_TAG = FreshLog.tagFor(Client.class);

    /**
     * Contacts queued by addNewContact; created lazily, then inserted and cleared by saveContacts.
     */
    private ArrayList<Contact> newContacts;
    /**
     * Set by fromCursor from the same cursor row as this client, with its own contacts loaded.
     */
    private Client linkedClient;
    /**
     * Read from the client_id column by readFromCursor; toContentValues does not write it back.
     */
    private int ownerId;

    /**
     * -1 means not yet stored: isNew tests for it, save replaces it with the inserted row ID, and
     * readFromCursor sets it from _id.
     */
    private int rowId = -1;
    /**
     * Text fields start as empty strings rather than null, so a fresh client's toContentValues
     * writes empty values; readFromCursor may still set them to null from the database.
     */
    private String organization = "";
    private String email = "";
    private String firstName = "";
    private String lastName = "";
    private String mobile = "";
    private String workPhone = "";
    private String pCountry = "";
    private String pCity = "";
    private String currencyCode = "";
    private String pState = "";
    private String pStreet1 = "";
    private String pStreet2 = "";
    private String pCode = "";
    private String sStreet1 = "";
    private String sStreet2 = "";
    private String sCode = "";
    private String sCity = "";
    private String sState = "";
    private String sCountry = "";
    private String folder = "";
    /**
     * Defaults to en and is written under the language column, but readFromCursor does not read
     * it, so loaded clients keep this default.
     */
    private String language = "en";
    /**
     * Contact IDs to delete on the next saveContacts; starts non-null and is replaced by
     * captureContactIds.
     */
    private ArrayList<Integer> removedContactIds = new ArrayList<Integer>();
    /**
     * Existing contacts keyed by their row ID; null until putContact, getContacts or loadContacts
     * creates it.
     */
    private HashMap<Integer, Contact> contactsById;

    /**
     * Counts client rows whose folder column equals the ACTIVE value, using a count(*) projection
     * so the provider returns a single row with the total in column 0.
     */
    public static int countActive(ContentResolver resolver) {

        final String[] projection = { "count(*)"};
        final String selection = Client.Columns.FOLDER + " = ?";
        final String[] selectionArgs = { Client.Columns.ACTIVE };
        final String sortOrder = null;

        Cursor cursor = null;
        int count = 0;
        try {
            cursor = resolver.query(EvvivelContract.Client.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            // An aggregate query yields exactly one row, so the result of moveToFirst is not
            // checked.
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * True until the client has been saved or read from a cursor.
     */
    public boolean isNew() {
        return rowId == -1;
    }


    /**
     * Prepares a full replacement of the contact list: every known contact ID moves to
     * removedContactIds and the map is dropped. Contacts the caller then passes back through
     * putContact are updated by saveContacts and taken off the removal list, and the rest are
     * deleted. Example: contacts 3, 5 and 7 are captured, 3 and 7 are put back, and saving updates
     * 3 and 7 and deletes 5.
     */
    public void captureContactIds() {
        if (contactsById != null) {
            removedContactIds = new ArrayList<Integer>(contactsById.keySet());
            contactsById = null;
        } else {
            // With no map, nothing is marked for removal, and any earlier pending removals are
            // discarded.
            removedContactIds = new ArrayList<Integer>();
        }
    }

    /**
     * Queues a contact for insertion; it receives this client's rowId as client_id only when
     * saveContacts runs, so contacts may be added before the client's first save.
     */
    public void addNewContact(Contact contact) {
        if (newContacts == null) {
            newContacts = new ArrayList<Contact>();
        }
        newContacts.add(contact);
    }

    /**
     * Saves the client and any linked contacts to the database
     * 
     * @param resolver
     *            The content resolver for this operation
     * 
     * @return The row ID for the client in the database. -1 is returned if
     *         there is a problem
     */
    public int save(ContentResolver resolver) {
        // These values carry the client's fields but no _id or folder; the branches below add the
        // state flags and, for inserts, the folder.
        ContentValues clientCV = toContentValues();

        // New client
        if (isNew()) {
            // New rows are flagged for creation, placed in the active folder, and stamped with the
            // current time in epoch seconds.
            clientCV.put("state_create", 1);
            clientCV.put(Columns.FOLDER, "active");
            clientCV.put("state_change_date", DateUtils.toEpochSeconds(new Date()));
            final Uri baseUri = EvvivelContract.Client.CONTENT_URI;
            final Uri uri = resolver.insert(baseUri, clientCV);
            // The URI returned by the provider ends in the new row ID, so a URI ending in /42
            // makes rowId 42; the field is assigned before the check, so after a failed insert
            // isNew no longer returns true.
            rowId = Integer.parseInt(uri.getLastPathSegment());
            if (rowId < 1) {
                FreshLog.logWarning(LOG_TAG, "There was an issue creating the client");
                return -1;
            }
        } else {
            // Update
            clientCV.put("state_update", 1);
            // The update matches on this client's _id and must change exactly one row; zero or
            // several changed rows count as failure.
            final String selection = Client.Columns._ID + " = ?";
            final String[] selectionArgs = { Integer.toString(rowId) };
            int updateCount = resolver.update(EvvivelContract.Client.CONTENT_URI, clientCV, selection, selectionArgs);
            if (updateCount != 1) {
                FreshLog.logWarning(LOG_TAG, "There was an issue updating the client");
                return -1;
            }
        }

        // Contacts
        if (!saveContacts(resolver)) {
            FreshLog.logWarning(LOG_TAG, "There was an issue saving the client contacts");
            return -1;
        }

        // Contacts are saved only after the client row exists, because each contact is written
        // with this rowId as its client_id; on success the caller gets the inserted or existing
        // row ID.
        return rowId;
    }

    /**
     * Writes contact changes in three passes over this client's collections: insert the queued new
     * contacts, update every contact in contactsById, then delete the IDs left in
     * removedContactIds. Any failed write returns false at once, leaving later passes undone and
     * the current pass's collection uncleared. Each contact is given rowId as client_id, so this
     * must follow a successful client insert or load.
     */
    public boolean saveContacts(ContentResolver resolver) {

        // New Contacts
        if (newContacts != null) {
            for (Contact newContact : newContacts) {
                ContentValues contactCV = newContact.toContentValues();
                // The client link is added here because Contact.toContentValues has no client
                // reference.
                contactCV.put(Contact.Columns.CLIENT_ID, rowId);
                Uri contactInsertUri = resolver.insert(EvvivelContract.Contact.CONTENT_URI, contactCV);
                // Contact row ID parsed from the returned URI's last segment; inserted contacts
                // are not added to contactsById.
                int contactId = Integer.parseInt(contactInsertUri.getLastPathSegment());
                if (contactId < 1) {
                    FreshLog.logWarning(LOG_TAG, "There was an error in creating new contats for the client");
                    return false;
                }
            }
            // Clearing stops a second save from inserting the same contacts again.
            newContacts.clear();
        }

        // existing contacts
        if (contactsById != null) {
            for (Integer contactId : contactsById.keySet()) {
                ContentValues contactCV = contactsById.get(contactId).toContentValues();
                // Each update rewrites the contact's fields and client_id, matched by the map key,
                // which is the contact's row ID.
                contactCV.put(Contact.Columns.CLIENT_ID, rowId);
                final String selection = Contact.Columns._ID + " = ? ";
                final String[] selectionArgs = { Integer.toString(contactId) };
                int contactUpdateCount = resolver.update(EvvivelContract.Contact.CONTENT_URI, contactCV, selection, selectionArgs);

                if (contactUpdateCount != 1) {
                    FreshLog.logWarning(LOG_TAG, "There was an issue updating a contact");
                    return false;
                }
            }

            // IDs still in the map were kept, so they come off the removal list before the delete
            // pass; this is what turns captureContactIds followed by putContact into
            // keep-or-delete.
            removedContactIds.removeAll(contactsById.keySet());
        }

        // Delete any contacts that were marked as removed
        if (removedContactIds != null) {
            for (Integer contactId : removedContactIds) {
                final String selection = Contact.Columns._ID + " = ? ";
                final String[] selectionArgs = { Integer.toString(contactId) };
                int deletionCount = resolver.delete(EvvivelContract.Contact.CONTENT_URI, selection, selectionArgs);
                // Each delete must remove exactly one row; an ID already gone from the provider
                // gives a count of 0 and fails the save.
                if (deletionCount != 1) {
                    FreshLog.logWarning(LOG_TAG, "There was an issue deleting a contact");
                    return false;
                }
            }
            // Cleared only after every delete has succeeded.
            removedContactIds.clear();
        }

        return true;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the values view of the map, creating an empty map first so callers never get null;
     * after this call the update pass of saveContacts runs, doing nothing when the map is empty.
     */
    public Collection<Contact> getContacts() {
        if (contactsById == null) {
            contactsById = new HashMap<Integer, Contact>();
        }

        return contactsById.values();
    }

    public int getRowId() {
        return rowId;
    }

    public String getOrganization() {
        return organization;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public String getPCountry() {
        return pCountry;
    }

    public String getPCity() {
        return pCity;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
    
    public String getPState() {
        return pState;
    }

    public String getPStreet1() {
        return pStreet1;
    }

    public String getPStreet2() {
        return pStreet2;
    }

    public String getPCode() {
        return pCode;
    }

    public String getSStreet1() {
        return sStreet1;
    }

    public String getSStreet2() {
        return sStreet2;
    }

    public String getSCode() {
        return sCode;
    }

    public String getSCity() {
        return sCity;
    }

    public String getSState() {
        return sState;
    }

    public String getSCountry() {
        return sCountry;
    }

    public String getFolder() {
        return folder;
    }

    public String getLanguage() {
        return language;
    }

    public int getOwnerId() {
        return ownerId;
    }

    /**
     * Returns first and last name joined by a space, else whichever of them is non-empty, else the
     * email; null counts as empty. Example: first A and last B give "A B", first A with no last
     * name gives "A", and both empty give the email, which may itself be empty or null.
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

    /**
     * Adds every contact row whose client_id equals this rowId to contactsById through putContact;
     * existing entries are kept, and a row with an existing ID replaces the earlier object. With
     * rowId -1 the query matches client_id -1.
     */
    public void loadContacts(ContentResolver resolver) {
        final String selection = Contact.Columns.CLIENT_ID + " = ?";
        final String[] selectionArgs = { Integer.toString(rowId) };
        Cursor cursor = null;
        try {
            cursor = resolver.query(EvvivelContract.Contact.CONTENT_URI, null, selection, selectionArgs, null);
            // A null cursor leaves the contacts unchanged.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    putContact(Contact.fromCursor(cursor));
                }
            }
        } finally {
            // Cleanup
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void setSState(String sState) {
        this.sState = sState;
    }

    public void setPState(String pState) {
        this.pState = pState;
    }

    public void setSCountry(String sCountry) {
        this.sCountry = sCountry;
    }

    public void setPCity(String pCity) {
        this.pCity = pCity;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSCity(String sCity) {
        this.sCity = sCity;
    }

    public void setSCode(String sCode) {
        this.sCode = sCode;
    }

    public void setPCode(String pCode) {
        this.pCode = pCode;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPStreet1(String pStreet1) {
        this.pStreet1 = pStreet1;
    }

    public void setPCountry(String pCountry) {
        this.pCountry = pCountry;
    }

    public void setSStreet1(String sStreet1) {
        this.sStreet1 = sStreet1;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Builds a client from the cursor's current row and loads its contacts only when the row was
     * read; the cursor must already be positioned. If the read fails, the client is still returned
     * with rowId -1 and its defaults. The linked client is read from that same row and has its
     * contacts loaded the same way.
     */
    public static Client fromCursor(Cursor cursor, ContentResolver resolver) {
        final Client client = new Client();
        if (client.readFromCursor(cursor)) {
            client.loadContacts(resolver);
        }
        // linked client
        client.linkedClient = new Client();
        if (client.linkedClient.readFromCursor(cursor)) {
            client.linkedClient.loadContacts(resolver);
        }

        return client;
    }

    /**
     * Returns the client whose _id equals clientId, with its contacts and linked client loaded, or
     * null when clientId is null, zero or negative, the query returns null, or no row matches.
     */
    public static Client loadById(ContentResolver resolver, final Integer clientId) {
        if (clientId != null && clientId > 0) {
            final String clientSelection = Client.Columns._ID + " = ?";
            final String[] clientSelectionArgs = { Integer.toString(clientId) };
            final String sortOrder = null;
            Cursor clientCursor = null;
            try {
                clientCursor = resolver.query(EvvivelContract.Client.CONTENT_URI, null, clientSelection, clientSelectionArgs, sortOrder);
                if (clientCursor != null && clientCursor.moveToFirst()) {
                    // fromCursor reads the row before the finally block closes the cursor, because
                    // the return value is computed first.
                    return Client.fromCursor(clientCursor, resolver);
                }
            } finally {
                if (clientCursor != null) {
                    clientCursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Stores the contact by its row ID.
     */
    public void putContact(Contact contact) {
        // A HashMap accepts a null key, so a contact with no row ID is stored under null; a
        // contact with an existing ID replaces the earlier one.
        if (contactsById == null) {
            contactsById = new HashMap<Integer, Contact>();
        }

        contactsById.put(contact.getRowId(), contact);
    }

    public Contact getContactById(Integer contactId) {
        // Null when the map was never created or has no such ID.
        if (contactsById != null && contactsById.containsKey(contactId)) {
            return contactsById.get(contactId);
        } else {
            return null;
        }
    }

    /**
     * Copies the current row's columns into this client and returns true; returns false, leaving
     * every field unchanged, when the cursor sits before the first row or after the last.
     */
    public boolean readFromCursor(Cursor c) {
        if (c.isAfterLast() || c.isBeforeFirst()) {
            FreshLog.logWarning(LOG_TAG, "Cursor should be positioned on a clients row");
            return false;
        }
        rowId = c.getInt(c.getColumnIndex(Columns._ID));
        organization = c.getString(c.getColumnIndex(Columns.ORGANIZATION));
        email = c.getString(c.getColumnIndex(Columns.EMAIL));
        firstName = c.getString(c.getColumnIndex(Columns.FIRST_NAME));
        lastName = c.getString(c.getColumnIndex(Columns.LAST_NAME));

        mobile = c.getString(c.getColumnIndex(Columns.MOBILE_PHONE));
        workPhone = c.getString(c.getColumnIndex(Columns.WORK_PHONE));

        pCountry = c.getString(c.getColumnIndex(Columns.P_COUNTRY));
        pState = c.getString(c.getColumnIndex(Columns.P_STATE));
        pCity = c.getString(c.getColumnIndex(Columns.P_CITY));
        pStreet1 = c.getString(c.getColumnIndex(Columns.P_STREET1));
        pStreet2 = c.getString(c.getColumnIndex(Columns.P_STREET2));
        pCode = c.getString(c.getColumnIndex(Columns.P_CODE));

        sStreet1 = c.getString(c.getColumnIndex(Columns.S_STREET1));
        sStreet2 = c.getString(c.getColumnIndex(Columns.S_STREET2));
        sCode = c.getString(c.getColumnIndex(Columns.S_CODE));
        sCity = c.getString(c.getColumnIndex(Columns.S_CITY));
        sState = c.getString(c.getColumnIndex(Columns.S_STATE));
        sCountry = c.getString(c.getColumnIndex(Columns.S_COUNTRY));
        
        currencyCode = c.getString(c.getColumnIndex(Columns.CURRENCY_CODE));

        folder = c.getString(c.getColumnIndex(Columns.FOLDER));
        // ownerId comes from the client_id column, which is separate from _id; the language column
        // is not read.
        ownerId = c.getInt(c.getColumnIndex(Columns.CLIENT_ID));

        return true;
    }

    /**
     * Compares ownerId and rowId exactly and the contact collections with their own equals, and
     * compares each text field with null and empty treated as equal, so a null email read from a
     * cursor matches a fresh empty one. pStreet2, sStreet2, folder, language and linkedClient are
     * not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Client.class != o.getClass()) {
            return false;
        }
 
        final Client other = (Client) o;

        if (ownerId != other.ownerId) {
            return false;
        } else if (rowId != other.rowId) {
            return false;
        } else if (!TextUtils.isEmpty(pCity) ? !pCity.equals(other.pCity) : !TextUtils.isEmpty(other.pCity)) {
            return false;
        } else if (!TextUtils.isEmpty(pCountry) ? !pCountry.equals(other.pCountry) : !TextUtils.isEmpty(other.pCountry)) {
            return false;
        } else if (!TextUtils.isEmpty(currencyCode) ? !currencyCode.equals(other.currencyCode) : !TextUtils.isEmpty(other.currencyCode)) {
            return false;
        } else if (!TextUtils.isEmpty(email) ? !email.equals(other.email) : !TextUtils.isEmpty(other.email)) {
            return false;
        } else if (removedContactIds != null ? !removedContactIds.equals(other.removedContactIds)
                : other.removedContactIds != null) {
            return false;
        } else if (contactsById != null ? !contactsById.equals(other.contactsById) : other.contactsById != null) {
            return false;
        } else if (!TextUtils.isEmpty(firstName) ? !firstName.equals(other.firstName) : !TextUtils.isEmpty(other.firstName)) {
            return false;
        } else if (!TextUtils.isEmpty(lastName) ? !lastName.equals(other.lastName) : !TextUtils.isEmpty(other.lastName)) {
            return false;
        } else if (!TextUtils.isEmpty(mobile) ? !mobile.equals(other.mobile) : !TextUtils.isEmpty(other.mobile)) {
            return false;
        } else if (newContacts != null ? !newContacts.equals(other.newContacts) : other.newContacts != null) {
            return false;
        } else if (!TextUtils.isEmpty(organization) ? !organization.equals(other.organization) : !TextUtils.isEmpty(other.organization)) {
            return false;
        } else if (!TextUtils.isEmpty(pCode) ? !pCode.equals(other.pCode) : !TextUtils.isEmpty(other.pCode)) {
            return false;
        } else if (!TextUtils.isEmpty(pState) ? !pState.equals(other.pState) : !TextUtils.isEmpty(other.pState)) {
            return false;
        } else if (!TextUtils.isEmpty(sCity) ? !sCity.equals(other.sCity) : !TextUtils.isEmpty(other.sCity)) {
            return false;
        } else if (!TextUtils.isEmpty(sCountry) ? !sCountry.equals(other.sCountry) : !TextUtils.isEmpty(other.sCountry)) {
            return false;
        } else if (!TextUtils.isEmpty(sCode) ? !sCode.equals(other.sCode) : !TextUtils.isEmpty(other.sCode)) {
            return false;
        } else if (!TextUtils.isEmpty(sState) ? !sState.equals(other.sState) : !TextUtils.isEmpty(other.sState)) {
            return false;
        } else if (!TextUtils.isEmpty(sStreet1) ? !sStreet1.equals(other.sStreet1) : !TextUtils.isEmpty(other.sStreet1)) {
            return false;
        } else if (!TextUtils.isEmpty(pStreet1) ? !pStreet1.equals(other.pStreet1) : !TextUtils.isEmpty(other.pStreet1)) {
            return false;
        } else if (!TextUtils.isEmpty(workPhone) ? !workPhone.equals(other.workPhone) : !TextUtils.isEmpty(other.workPhone)) {
            return false;
        }
       
        return true;
    }

    /**
     * Folds the fields into a running value, multiplying by 31 before adding each field's hash,
     * with null adding 0; for example, ownerId 2 then rowId 5 give 31*2+5 = 67 after two steps.
     */
    @Override
    public int hashCode() {
        int result = 0;
        
        result = 31 * result + ownerId;
        result = 31 * result + rowId;
        result = 31 * result + (organization != null ? organization.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (mobile != null ? mobile.hashCode() : 0);
        result = 31 * result + (workPhone != null ? workPhone.hashCode() : 0);
        result = 31 * result + (pCountry != null ? pCountry.hashCode() : 0);
        result = 31 * result + (pCity != null ? pCity.hashCode() : 0);
        result = 31 * result + (currencyCode != null ? currencyCode.hashCode() : 0);
        result = 31 * result + (pState != null ? pState.hashCode() : 0);
        result = 31 * result + (pStreet1 != null ? pStreet1.hashCode() : 0);
        result = 31 * result + (pCode != null ? pCode.hashCode() : 0);
        result = 31 * result + (sStreet1 != null ? sStreet1.hashCode() : 0);
        result = 31 * result + (sCode != null ? sCode.hashCode() : 0);
        result = 31 * result + (sCity != null ? sCity.hashCode() : 0);
        result = 31 * result + (sState != null ? sState.hashCode() : 0);
        result = 31 * result + (sCountry != null ? sCountry.hashCode() : 0);
        result = 31 * result + (contactsById != null ? contactsById.hashCode() : 0);
        result = 31 * result + (removedContactIds != null ? removedContactIds.hashCode() : 0);
        result = 31 * result + (newContacts != null ? newContacts.hashCode() : 0);
        
        return result;
    }

    /*
     * Persistable Implementation
     * ================================================================
     * Provider Contract
     * ======================================================
     */

    public interface Columns {

        // Client columns
        public final static String S_COUNTRY = "s_country";

        /**
         * Column names in the provider's client table, used as projection, selection and
         * ContentValues keys.
         */
        public final static String S_CITY = "s_city";

        public final static String S_STATE = "s_state";

        public final static String P_STATE = "p_state";

        public final static String S_CODE = "s_code";

        public final static String P_CODE = "p_code";

        public final static String S_STREET2 = "s_street2";

        public final static String S_STREET1 = "s_street1";

        public final static String P_STREET2 = "p_street2";

        public final static String P_STREET1 = "p_street1";

        public static final String _ID = "_id";

        public static final String ORGANIZATION = "organization";

        public static final String EMAIL = "email";

        public static final String MOBILE_PHONE = "mobile";

        public static final String WORK_PHONE = "work_phone";

        public static final String FIRST_NAME = "first_name";

        public static final String LAST_NAME = "last_name";

        public static final String P_COUNTRY = "p_country";

        public static final String P_CITY = "p_city";

        public static final String CURRENCY_CODE = "currency_code";

        /**
         * The folder column holds values such as ACTIVE below; save writes that value for new
         * clients, and countActive filters on it.
         */
        public static final String FOLDER = "folder";

        // Folder values
        public static final String ACTIVE = "active";

        // client info
        public static final String CLIENT_ID = "client_id";

    }

    /**
     * Maps fields to provider columns for insert and update; _id, folder, client_id, pStreet2 and
     * sStreet2 are not included, so save sets folder itself for new clients.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(Columns.EMAIL, email);
        cv.put(Columns.FIRST_NAME, firstName);
        cv.put(Columns.LAST_NAME, lastName);
        cv.put(Columns.ORGANIZATION, organization);
        cv.put("language", language);

        cv.put(Columns.P_STREET1, pStreet1);
        cv.put(Columns.P_CITY, pCity);
        cv.put(Columns.P_CODE, pCode);
        cv.put(Columns.P_COUNTRY, pCountry);
        cv.put(Columns.P_STATE, pState);
        cv.put(Columns.CURRENCY_CODE, currencyCode);
        cv.put(Columns.MOBILE_PHONE, mobile);
        cv.put(Columns.WORK_PHONE, workPhone);

        cv.put(Columns.S_STREET1, sStreet1);
        cv.put(Columns.S_CITY, sCity);
        cv.put(Columns.S_CODE, sCode);
        cv.put(Columns.S_COUNTRY, sCountry);
        cv.put(Columns.S_STATE, sState);

        return cv;
    }
}
