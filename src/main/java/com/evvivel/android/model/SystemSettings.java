/*
 * Maps the single row of the system settings table, reached through a content provider, to an
 * object and back. load and fromCursor position a cursor and call populate to copy the columns
 * into fields. toContentValues and save write the editable fields back, inserting the first time
 * and updating once a row id is known. Static helpers such as queryTimeEntryFormat,
 * queryDescriptionInfo, isUnitedStates and queryProvince read values from the first row without
 * building an object, and valuesFrom turns a server SystemModel into row values. Every query
 * closes its cursor in a finally block.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.client.models.AddressModel;
import com.evvivel.client.models.SystemModel;

import java.util.HashMap;

public class SystemSettings implements Persistable {

    /**
     * Keys of the map built by queryDescriptionInfo. ENTRY_DATE and DATE_RANGE both come from the
     * one description_info_entry_date column, and the time entry format decides which of the two
     * receives it.
     */
    public enum DescriptionItem {

        PROJECT,
        TASK_NAME,
        TEAM_MEMBER,
        ENTRY_DATE,
        DATE_RANGE,
        NOTES

    }

    
    /**
     * Every instance holds the same final URI, so the equals and hashCode steps that use it never
     * tell two instances apart.
     */
    private final Uri contentUri = EvvivelContract.System.CONTENT_URI;
    
    /**
     * fromCursor fills this with a second instance read from the same row.
     */
    private SystemSettings secondary;

    /**
     * Null until the object is read from a row or saved for the first time; save uses null to
     * choose an insert over an update.
     */
    private Integer rowId;

    private String companyName;
    private String email;
    private String country;
    private String city;
    private String street1;
    private String street2;
    private String postalCode;
    private String province;

    private String profession;

    private String currencyCode;
    private String workPhone;

    /**
     * Nullable: a NULL column stays null here instead of becoming 0.
     */
    private Integer daysLeft;
    /**
     * A NULL column reads as false, and so does any integer other than 1.
     */
    private boolean emailSubjectEnabled;
    private String terms;

    private String latePaymentReminder1;
    private String latePaymentReminder2;
    private String latePaymentReminder3;

    private String timeEntryFormat;
    private String publicIdentifier;

    /**
     * Reads the first row of the system table. When the cursor has no row, an empty instance with
     * a null rowId is returned instead, so the result is never null and a later save inserts
     * rather than updates.
     */
    public static SystemSettings load(final ContentResolver contentResolver) {

        final Cursor systemCursor = contentResolver.query(EvvivelContract.System.CONTENT_URI, null, null, null, null);
        SystemSettings systemSettings = null;
        try {
            // fromCursor reads whatever row the cursor is on, so the move to the first row must
            // come first.
            if (systemCursor.moveToFirst()) {
                systemSettings = SystemSettings.fromCursor(systemCursor);
            }
        } finally {
            if (systemCursor != null) {
                systemCursor.close();
            }
        }

        if (systemSettings == null) {
            systemSettings = new SystemSettings();
        }

        return systemSettings;
    }

    /**
     * Reads only the time_entry_format column of the first row; returns null when there is no row
     * or the column is NULL.
     */
    public static String queryTimeEntryFormat(final ContentResolver contentResolver) {
        final Cursor cursor = contentResolver.query(EvvivelContract.System.CONTENT_URI, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int timeEntryFormatColIndex = cursor.getColumnIndex("time_entry_format");
                if (!cursor.isNull(timeEntryFormatColIndex)) {
                    return cursor.getString(timeEntryFormatColIndex);
                }
            }
        }
        finally {
            cursor.close();
        }
        return null;
    }

    // Returns null if timer entry format is single
    public static HashMap<DescriptionItem, Boolean> queryDescriptionInfo(final ContentResolver contentResolver) {

        // Also returns null when the table has no row. Each flag is true only when its column
        // holds exactly 1, and a NULL column counts as false.
        final Cursor cursor = contentResolver.query(EvvivelContract.System.CONTENT_URI, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                final int timeEntryFormatColIndex  = cursor.getColumnIndex("time_entry_format");
                final String timeEntryFormat       = cursor.isNull(timeEntryFormatColIndex) ? null : cursor.getString(timeEntryFormatColIndex);
                if ("single".equals(timeEntryFormat)) {
                    return null;
                }

                final HashMap<DescriptionItem, Boolean> descItemsSelected = new HashMap<DescriptionItem, Boolean> (6);

                final int projectNameColIndex = cursor.getColumnIndex("description_info_project_name");
                descItemsSelected.put(DescriptionItem.PROJECT, cursor.getInt(projectNameColIndex) == 1);

                final int taskNameColIndex = cursor.getColumnIndex("description_info_task_name");
                descItemsSelected.put(DescriptionItem.TASK_NAME, cursor.getInt(taskNameColIndex) == 1);

                final int teamMemberColIndex = cursor.getColumnIndex("description_info_team_member");
                descItemsSelected.put(DescriptionItem.TEAM_MEMBER, cursor.getInt(teamMemberColIndex) == 1);

                final int entryDateColIndex = cursor.getColumnIndex("description_info_entry_date");
                // The entry date flag is read once here and then placed under one key or the
                // other, depending on the format.
                final boolean entryDateSelected = cursor.getInt(entryDateColIndex) == 1;

                // Example: format "line" with an entry date column of 1 gives DATE_RANGE=true and
                // ENTRY_DATE=false, and "detailed" gives the reverse. Any other format, including
                // NULL, puts neither date key, so callers may see get return null for both.
                if ("line".equals(timeEntryFormat)) {
                    descItemsSelected.put(DescriptionItem.DATE_RANGE, entryDateSelected);
                    descItemsSelected.put(DescriptionItem.ENTRY_DATE, false);
                }
                else if ("detailed".equals(timeEntryFormat)){
                    descItemsSelected.put(DescriptionItem.ENTRY_DATE, entryDateSelected);
                    descItemsSelected.put(DescriptionItem.DATE_RANGE, false);
                }

                final int notesColIndex = cursor.getColumnIndex("description_info_notes");
                descItemsSelected.put(DescriptionItem.NOTES, cursor.getInt(notesColIndex) == 1);

                return descItemsSelected;
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Reads the cursor's current row without moving the cursor, so the caller must position it
     * first, as load does. Returns null only when the cursor has no rows; a null cursor throws
     * IllegalArgumentException.
     */
    public static SystemSettings fromCursor(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("cursor argument is null");
        }

        SystemSettings systemSettings = null;

        if (cursor.getCount() != 0) {
            systemSettings = new SystemSettings();
            systemSettings.populate(cursor);

            // The secondary instance is filled from the same row, so both objects start with
            // identical values.
            systemSettings.secondary = new SystemSettings();
            systemSettings.secondary.populate(cursor);
        }

        return systemSettings;
    }


    /**
     * Writes the fields the setters and loaders keep. _id, public_identifier and the
     * description_info columns are not included; of the code here, only valuesFrom writes the
     * latter two. A null field is put as an explicit NULL value.
     */
    @Override
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();

        cv.put("company_name", companyName);
        cv.put("email", email);
        cv.put("country", country);
        cv.put("city", city);
        cv.put("street1", street1);
        cv.put("street2", street2);
        cv.put("postal_code", postalCode);
        cv.put("province", province);
        cv.put("profession", profession);
        cv.put("currency_code", currencyCode);
        cv.put("work_phone", workPhone);
        cv.put("days_left", daysLeft);
        cv.put("terms", terms);
        cv.put("time_entry_format", timeEntryFormat);

        cv.put("late_payment_reminder_1", latePaymentReminder1);
        cv.put("late_payment_reminder_2", latePaymentReminder2);
        cv.put("late_payment_reminder_3", latePaymentReminder3);

        // populate reads this column back as an integer and treats only 1 as true.
        cv.put("email_subject_enabled", emailSubjectEnabled);

        return cv;
    }

    /**
     * Copies the cursor's current row into the fields; the caller positions the cursor. Columns
     * are found by name, so their order in the query projection does not matter.
     */
    public void populate(Cursor c) {

        final int companyNameColIndex = c.getColumnIndex("company_name");
        final int emailColIndex = c.getColumnIndex("email");
        final int countryColIndex = c.getColumnIndex("country");
        final int cityColIndex = c.getColumnIndex("city");
        final int street1ColIndex = c.getColumnIndex("street1");
        final int street2ColIndex = c.getColumnIndex("street2");
        final int postalCodeColIndex = c.getColumnIndex("postal_code");
        final int provinceColIndex = c.getColumnIndex("province");
        final int professionColIndex = c.getColumnIndex("profession");
        final int currencyCodeColIndex = c.getColumnIndex("currency_code");
        final int workPhoneColIndex = c.getColumnIndex("work_phone");
        final int daysLeftColIndex = c.getColumnIndex("days_left");
        final int emailSubjectEnabledColIndex = c.getColumnIndex("email_subject_enabled");
        final int termsColIndex = c.getColumnIndex("terms");
        final int latePaymentReminder1ColIndex = c.getColumnIndex("late_payment_reminder_1");
        final int latePaymentReminder2ColIndex = c.getColumnIndex("late_payment_reminder_2");
        final int latePaymentReminder3ColIndex = c.getColumnIndex("late_payment_reminder_3");
        final int timeEntryFormatColIndex = c.getColumnIndex("time_entry_format");
        final int publicIdColIndex = c.getColumnIndex("public_identifier");
        
        // _id is read with no NULL check; every other column maps SQL NULL to null, or to false
        // for the boolean.
        rowId = c.getInt(c.getColumnIndex("_id"));
        companyName = c.isNull(companyNameColIndex) ? null : c.getString(companyNameColIndex);
        email = c.isNull(emailColIndex) ? null : c.getString(emailColIndex);
        country = c.isNull(countryColIndex) ? null : c.getString(countryColIndex);
        city = c.isNull(cityColIndex) ? null : c.getString(cityColIndex);
        street1 = c.isNull(street1ColIndex) ? null : c.getString(street1ColIndex);
        street2 = c.isNull(street2ColIndex) ? null : c.getString(street2ColIndex);
        postalCode = c.isNull(postalCodeColIndex) ? null : c.getString(postalCodeColIndex);
        province = c.isNull(provinceColIndex) ? null : c.getString(provinceColIndex);
        profession = c.isNull(professionColIndex) ? null : c.getString(professionColIndex);
        currencyCode = c.isNull(currencyCodeColIndex) ? null : c.getString(currencyCodeColIndex);
        workPhone = c.isNull(workPhoneColIndex) ? null : c.getString(workPhoneColIndex);
        daysLeft = c.isNull(daysLeftColIndex) ? null : c.getInt(daysLeftColIndex);
        emailSubjectEnabled = !c.isNull(emailSubjectEnabledColIndex) && c.getInt(emailSubjectEnabledColIndex) == 1;
        terms = c.isNull(termsColIndex) ? null : c.getString(termsColIndex);
        latePaymentReminder1 = c.isNull(latePaymentReminder1ColIndex) ? null : c.getString(latePaymentReminder1ColIndex);
        latePaymentReminder2 = c.isNull(latePaymentReminder2ColIndex) ? null : c.getString(latePaymentReminder2ColIndex);
        latePaymentReminder3 = c.isNull(latePaymentReminder3ColIndex) ? null : c.getString(latePaymentReminder3ColIndex);
        timeEntryFormat = c.isNull(timeEntryFormatColIndex) ? null : c.getString(timeEntryFormatColIndex);
        publicIdentifier = c.isNull(publicIdColIndex) ? null : c.getString(publicIdColIndex);

    }

    /**
     * Compares every field, including publicIdentifier. String fields go through
     * TextUtils.isEmpty, so null and "" count as equal: a city of null against a city of ""
     * passes, while "A" against "" fails. Integers and the URI need an exact match or both null.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // The classes must match exactly, so an instance of a subclass never equals a
        // SystemSettings.
        if ((o == null) || (SystemSettings.class != o.getClass())) {
            return false;
        }

        final SystemSettings that = (SystemSettings) o;

        if (!TextUtils.isEmpty(city)
                ? !city.equals(that.city)
                : !TextUtils.isEmpty(that.city)) {
            return false;
        }

        if (!TextUtils.isEmpty(email)
                ? !email.equals(that.email)
                : !TextUtils.isEmpty(that.email)) {
            return false;
        }

        if (!TextUtils.isEmpty(companyName)
                ? !companyName.equals(that.companyName)
                : !TextUtils.isEmpty(that.companyName)) {
            return false;
        }

        if (contentUri != null
                ? !contentUri.equals(that.contentUri)
                : that.contentUri != null) {
            return false;
        }

        if (!TextUtils.isEmpty(country)
                ? !country.equals(that.country)
                : !TextUtils.isEmpty(that.country)) {
            return false;
        }

        if (daysLeft != null
                ? !daysLeft.equals(that.daysLeft)
                : that.daysLeft != null) {
            return false;
        }

        if (rowId != null
                ? !rowId.equals(that.rowId)
                : that.rowId != null) {
            return false;
        }

        if (!TextUtils.isEmpty(postalCode)
                ? !postalCode.equals(that.postalCode)
                : !TextUtils.isEmpty(that.postalCode)) {
            return false;
        }

        if (!TextUtils.isEmpty(province)
                ? !province.equals(that.province)
                : !TextUtils.isEmpty(that.province)) {
            return false;
        }

        if (!TextUtils.isEmpty(street1)
                ? !street1.equals(that.street1)
                : !TextUtils.isEmpty(that.street1)) {
            return false;
        }

        if (!TextUtils.isEmpty(street2)
                ? !street2.equals(that.street2)
                : !TextUtils.isEmpty(that.street2)) {
            return false;
        }

        if (!TextUtils.isEmpty(profession)
                ? !profession.equals(that.profession)
                : !TextUtils.isEmpty(that.profession)) {
            return false;
        }

        if (!TextUtils.isEmpty(currencyCode)
                ? !currencyCode.equals(that.currencyCode)
                : !TextUtils.isEmpty(that.currencyCode)) {
            return false;
        }

        if (!TextUtils.isEmpty(workPhone)
                ? !workPhone.equals(that.workPhone)
                : !TextUtils.isEmpty(that.workPhone)) {
            return false;
        }

        if (!TextUtils.isEmpty(terms)
                ? !terms.equals(that.terms)
                : !TextUtils.isEmpty(that.terms)) {
            return false;
        }
        
        if (!TextUtils.isEmpty(latePaymentReminder1)
                ? !latePaymentReminder1.equals(that.latePaymentReminder1)
                : !TextUtils.isEmpty(that.latePaymentReminder1)) {
            return false;
        }

        if (!TextUtils.isEmpty(latePaymentReminder2)
                ? !latePaymentReminder2.equals(that.latePaymentReminder2)
                : !TextUtils.isEmpty(that.latePaymentReminder2)) {
            return false;
        }

        if (!TextUtils.isEmpty(latePaymentReminder3)
                ? !latePaymentReminder3.equals(that.latePaymentReminder3)
                : !TextUtils.isEmpty(that.latePaymentReminder3)) {
            return false;
        }

        if (!TextUtils.isEmpty(timeEntryFormat)
                ? !timeEntryFormat.equals(that.timeEntryFormat)
                : !TextUtils.isEmpty(that.timeEntryFormat)) {
            return false;
        }

        if (emailSubjectEnabled != that.emailSubjectEnabled){
            return false;
        }

        if (!TextUtils.isEmpty(publicIdentifier)
                ? !publicIdentifier.equals(that.publicIdentifier)
                : !TextUtils.isEmpty(that.publicIdentifier)) {
            return false;
        }

        return true;
    }

    /**
     * Folds the field hashes in a fixed order with the multiplier 31, so reordering these lines
     * changes every hash value. Null fields add 0, and the boolean adds 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = rowId != null ? rowId.hashCode() : 0;
        result = 31 * result + (companyName != null ? companyName.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (street1 != null ? street1.hashCode() : 0);
        result = 31 * result + (street2 != null ? street2.hashCode() : 0);
        result = 31 * result + (postalCode != null ? postalCode.hashCode() : 0);
        result = 31 * result + (province != null ? province.hashCode() : 0);
        result = 31 * result + (profession != null ? profession.hashCode() : 0);
        result = 31 * result + (currencyCode != null ? currencyCode.hashCode() : 0);
        result = 31 * result + (workPhone != null ? workPhone.hashCode() : 0);
        result = 31 * result + (terms != null ? terms.hashCode() : 0);
        result = 31 * result + (daysLeft != null ? daysLeft.hashCode() : 0);
        result = 31 * result + (latePaymentReminder1 != null ? latePaymentReminder1.hashCode() : 0);
        result = 31 * result + (latePaymentReminder2 != null ? latePaymentReminder2.hashCode() : 0);
        result = 31 * result + (latePaymentReminder3 != null ? latePaymentReminder3.hashCode() : 0);
        result = 31 * result + (contentUri != null ? contentUri.hashCode() : 0);
        result = 31 * result + (timeEntryFormat != null ? timeEntryFormat.hashCode() : 0);
        result = 31 * result + (emailSubjectEnabled ? 1 : 0);
        return result;
    }

    /**
     * Inserts when rowId is null and updates otherwise, adding state_create or state_update set to
     * 1 to the values. Returns the row id on success and -1 on failure.
     */
    public int save(final ContentResolver contentResolver) {
        final ContentValues cv = this.toContentValues();

        if (rowId == null) {
            cv.put("state_create", 1);

            // The provider's insert URI ends in the new row id. For example, a URI ending in 5
            // gives newRowId 5, which is stored in rowId so the next save takes the update path. A
            // last segment that is not numeric makes parseInt throw NumberFormatException.
            final int newRowId = Integer.parseInt(contentResolver.insert(contentUri, cv).getLastPathSegment());
            if (newRowId > 0) {
                rowId = newRowId;
                return rowId;
            }
        } else {
            cv.put("state_update", 1);

            // Success needs exactly one changed row; zero or several changed rows both fall
            // through to -1.
            if (contentResolver.update(contentUri, cv, "_id = ?", new String[]{"1"}) == 1) {
                return rowId;
            }
        }

        return -1;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getStreet1() {
        return street1;
    }

    public boolean isEmailSubjectEnabled() {
        return emailSubjectEnabled;
    }

    public Integer getDaysLeft(){
        return daysLeft;
    }

    public String getPublicIdentifier() {
        return publicIdentifier;
    }

    /**
     * @return true if the stored country is United States, else false
     */
    public static boolean isUnitedStates(final ContentResolver cr) {
        // The match with "United States" is exact and case-sensitive. No row, or a NULL country,
        // gives false.
        final Cursor c = cr.query(EvvivelContract.System.CONTENT_URI, null, null, null, null);
        String country = null;
        try {
            if (c.moveToFirst()) {
                country = c.getString(c.getColumnIndex("country"));
            }
        } finally {
            c.close();
        }

        return "United States".equals(country);
    }

    /**
     * Builds row values straight from a server SystemModel without creating an instance. Unlike
     * toContentValues, it also writes public_identifier and the five description_info columns that
     * queryDescriptionInfo reads. The address columns are put only when the model has an address,
     * so a null address leaves those keys out rather than setting them to NULL.
     */
    public static ContentValues valuesFrom(final SystemModel systemModel) {
        final ContentValues cv = new ContentValues();
        cv.put("company_name", systemModel.getCompanyName());
        cv.put("currency_code", systemModel.getCurrencyCode());
        cv.put("time_entry_format", systemModel.getTimeEntryFormat());

        cv.put("profession", systemModel.getProfession());
        cv.put("days_left", systemModel.getDaysLeft());
        cv.put("email_subject_enabled", systemModel.getEmailSubjectEnabled());
        cv.put("public_identifier", systemModel.getPublicIdentifier());

        final AddressModel addressModel = systemModel.getAddress();
        if (addressModel != null) {
            cv.put("street1", addressModel.getStreet1());
            cv.put("street2", addressModel.getStreet2());
            cv.put("city", addressModel.getCity());
            cv.put("province", addressModel.getProvince());
            cv.put("country", addressModel.getCountry());
            cv.put("postal_code", addressModel.getCode());
        }

        final SystemModel.DescriptionInfo descrInfo = systemModel.getDescriptionInfo();
        cv.put("description_info_project_name", descrInfo.getProjectName());
        cv.put("description_info_task_name", descrInfo.getTaskName());
        cv.put("description_info_team_member", descrInfo.getTeamMember());
        cv.put("description_info_entry_date", descrInfo.getEntryDate());
        cv.put("description_info_notes", descrInfo.getNotes());

        return cv;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Returns the province of the first row, or null when the table is empty.
     */
    public static String queryProvince(final ContentResolver resolver) {
        final Cursor systemCursor = resolver.query(EvvivelContract.System.CONTENT_URI, null, null, null, null);

        try {
            if (systemCursor.moveToFirst()) {
                final int col = systemCursor.getColumnIndex("province");
                return systemCursor.getString(col);
            }
        } finally {
            if (systemCursor != null) {
                systemCursor.close();
            }
        }
        return null;
    }

    /**
     * Queries the staff table rather than the system table and returns null when no staff row
     * matches. The cursor is closed on every path, including both returns inside the try.
     */
    public static String queryStaffEmail(final ContentResolver resolver) {
        // Email of staff member 1
        Cursor staffCursor = null;
        try {
            String[] selArgs = new String[] { Integer.toString(1) };
            String selection = "staff_id = ?";

            staffCursor = resolver.query(EvvivelContract.Staff.CONTENT_URI, null, selection, selArgs, null);
            if (staffCursor.moveToFirst()) {
                return DbUtils.getString(staffCursor, "email");
            } else {
                return null;
            }
        } finally {
            if (staffCursor != null) {
                staffCursor.close();
            }
        }
    }
    
    public Integer getRowId() {
        return rowId;
    }
}
