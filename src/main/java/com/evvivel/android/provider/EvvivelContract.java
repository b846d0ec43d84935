/*
 * Defines, as constants, the local SQLite schema and content URIs behind the app's content
 * provider. Each ...Columns interface names one table's columns, and its ...DataTypes twin gives
 * each column's SQL type under the same field name. DATA_TYPE_MAP pairs the two interfaces for
 * getColumnDataTypes. Each entity class picks its columns through the interfaces it implements and
 * declares a URI, two MIME type strings and, in all but one case, a default sort. It then builds
 * an EntityDescription, which reads those fields and every interface constant by reflection.
 * Static helpers read and add boolean query flags on provider URIs.
 */
package com.evvivel.android.provider;

import android.net.Uri;

import com.evvivel.android.util.FreshLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Constants shared amongst the Content Provider System, to ensure naming is
 * consistent
 *
 */
public class EvvivelContract {

    /**
     * Keys are column-name interfaces and values are the interfaces holding the SQL type for each
     * same-named constant; getColumnDataTypes is the reader shown here. A requested capacity of 50
     * rounds up to a table of 64 with a resize threshold of 48, so the 38 entries put below fit
     * without rehashing. A new column interface needs an entry here, or getColumnDataTypes logs an
     * error for it.
     */
    public static HashMap<Class, Class> DATA_TYPE_MAP = new HashMap<Class, Class>(50);

    static {
        // Filled once while EvvivelContract is initialized, so the map is complete before any
        // static method of this class can run. BaseColumns and TrackingColumns are shared by many
        // entity classes, so these first two entries serve every entity that implements them.
        DATA_TYPE_MAP.put(BaseColumns.class, BaseColumnDataTypes.class);
        DATA_TYPE_MAP.put(TrackingColumns.class, TrackingColumnDataTypes.class);
        DATA_TYPE_MAP.put(ActivityColumns.class, ActivityColumnDataTypes.class);
        DATA_TYPE_MAP.put(SystemColumns.class, SystemColumnDataTypes.class);
        DATA_TYPE_MAP.put(CategoryColumns.class, CategoryColumnDataTypes.class);
        DATA_TYPE_MAP.put(ExpenseColumns.class, ExpenseColumnDataTypes.class);
        DATA_TYPE_MAP.put(ReceiptColumns.class, ReceiptColumnDataTypes.class);
        DATA_TYPE_MAP.put(TaxColumns.class, TaxColumnDataTypes.class);
        DATA_TYPE_MAP.put(ItemColumns.class, ItemColumnDataTypes.class);
        DATA_TYPE_MAP.put(ContactColumns.class, ContactColumnDataTypes.class);
        DATA_TYPE_MAP.put(ClientColumns.class, ClientColumnDataTypes.class);
        DATA_TYPE_MAP.put(LinkColumns.class, LinkColumnDataTypes.class);
        DATA_TYPE_MAP.put(CreditColumns.class, CreditColumnDataTypes.class);
        DATA_TYPE_MAP.put(CurrencyColumns.class, CurrencyColumnDataTypes.class);
        DATA_TYPE_MAP.put(ClientReportColumns.class, ClientReportColumnDataTypes.class);
        DATA_TYPE_MAP.put(LanguageColumns.class, LanguageColumnDataTypes.class);
        DATA_TYPE_MAP.put(GatewayColumns.class, GatewayColumnDataTypes.class);
        DATA_TYPE_MAP.put(TaskColumns.class, TaskColumnDataTypes.class);
        DATA_TYPE_MAP.put(ProjectColumns.class, ProjectColumnDataTypes.class);
        DATA_TYPE_MAP.put(ContractorColumns.class, ContractorColumnDataTypes.class);
        DATA_TYPE_MAP.put(TimeEntryColumns.class, TimeEntryColumnDataTypes.class);
        DATA_TYPE_MAP.put(TimeEntryLineColumns.class, TimeEntryLineColumnDataTypes.class);
        DATA_TYPE_MAP.put(InvoiceColumns.class, InvoiceColumnDataTypes.class);
        DATA_TYPE_MAP.put(InvoiceReportColumns.class, InvoiceReportColumnDataTypes.class);
        DATA_TYPE_MAP.put(InvoiceGatewayColumns.class, InvoiceGatewayColumnDataTypes.class);
        DATA_TYPE_MAP.put(LineColumns.class, LineColumnDataTypes.class);
        DATA_TYPE_MAP.put(EstimateColumns.class, EstimateColumnDataTypes.class);
        DATA_TYPE_MAP.put(ProjectTaskColumns.class, ProjectTaskColumnDataTypes.class);
        DATA_TYPE_MAP.put(StaffColumns.class, StaffColumnDataTypes.class);
        DATA_TYPE_MAP.put(StaffProjectColumns.class, StaffProjectColumnDataTypes.class);
        DATA_TYPE_MAP.put(ContractorProjectColumns.class, ContractorProjectColumnDataTypes.class);
        DATA_TYPE_MAP.put(InvoiceContactColumns.class, InvoiceContactColumnDataTypes.class);
        DATA_TYPE_MAP.put(EstimateContactColumns.class, EstimateContactColumnDataTypes.class);
        DATA_TYPE_MAP.put(PaymentColumns.class, PaymentColumnDataTypes.class);
        DATA_TYPE_MAP.put(RecurringColumns.class, RecurringColumnDataTypes.class);
        DATA_TYPE_MAP.put(AutobillColumns.class, AutobillColumnDataTypes.class);
        DATA_TYPE_MAP.put(SyncErrorColumns.class, SyncErrorColumnDataTypes.class);
        // DefaultTermsDataTypes is tied to DefaultTermsColumns by this entry alone; nothing here
        // looks a types interface up by its name, so the pairing holds even though this name lacks
        // the word Column.
        DATA_TYPE_MAP.put(DefaultTermsColumns.class, DefaultTermsDataTypes.class);
    }

    /**
     * Every entity class below implements this, so every EntityDescription column list includes
     * _id; Android's cursor adapters look for a column with exactly this name.
     */
    public interface BaseColumns {
        public static final String _ID = "_id";
    }

    /**
     * As in every ...DataTypes interface, each constant repeats a field name from its column
     * interface and holds the SQL type for that column; the shared field name is the only link
     * between a type and its column, so renaming one side without the other breaks the pairing.
     */
    public interface BaseColumnDataTypes {
        /**
         * In SQLite this makes _id an alias of the rowid, and AUTOINCREMENT also keeps the ids of
         * deleted rows from being handed out again, so a local id stays unique for the life of the
         * table.
         */
        public static final String _ID = "INTEGER PRIMARY KEY AUTOINCREMENT";
    }

    /**
     * Only entity classes that list TrackingColumns in their implements clause get these eight
     * columns in their column list. Currency, ClientReport, Language, Gateway, TimeEntryLine,
     * InvoiceReport, InvoiceGateway, Autobill, SyncError and Activity do not list it, so their
     * rows carry no sync state columns.
     */
    public interface TrackingColumns {
        /**
         * Date of the last successful transaction
         */
        public static final String STATE_CHANGE_DATE = "state_change_date";

        /**
         * Text column representing the last transaction status for the object.
         * This is useful to understand why an object
         */
        public static final String LAST_TRANS_STATUS = "last_trans_status";

        /**
         * Number of times a given entity has failed because it is locked by
         * another transaction.
         */
        public static final String TRANS_FAILURE_COUNT = "trans_failure_count";

        /**
         * Default flag (1 = True , 0= False) when an entity object is created in local db
         * but has not been pushed to remote server yet, it's not associated with a server_id
         * yet.
         */
        public static final String STATE_CREATE = "state_create";

        /**
         * Flag set when an entity has been modified, but not synced with server yet.
         */
        public static final String STATE_UPDATE = "state_update";

        /**
         * Flag set when an entity is marked as deleted - but not synced with the server yet.
         */
        public static final String STATE_DELETE = "state_delete";


        /**
         * Flag set when an entity is undeleted - but not synced with the server yet.
         */
        public static final String STATE_UNDELETE = "state_undelete";

        /**
         * Flag set when an entity is locked via sqlite for transaction processing.  Each table, as a result
         * will have only one entity where this would be true at any given time - all the time.
         */
        public static final String TRANSACTING = "transacting";

    }

    /**
     * Every tracking column is INTEGER except LAST_TRANS_STATUS, which is TEXT; the STATE_* and
     * TRANSACTING flags hold 1 or 0, since SQLite has no separate boolean type.
     */
    public interface TrackingColumnDataTypes {

        /**
         * Column data types
         */
        public static final String STATE_CHANGE_DATE = "INTEGER";
        public static final String LAST_TRANS_STATUS = "TEXT";
        public static final String TRANS_FAILURE_COUNT = "INTEGER";
        public static final String STATE_CREATE = "INTEGER";
        public static final String STATE_UPDATE = "INTEGER";
        public static final String STATE_DELETE = "INTEGER";
        public static final String STATE_UNDELETE = "INTEGER";
        public static final String TRANSACTING = "INTEGER";
    }

    /**
     * Used only by the Activity entity; together with BaseColumns, its column list is date,
     * details and _id, with no tracking columns.
     */
    public interface ActivityColumns {
        public static final String DATE = "date";
        public static final String DETAILS = "details";
    }

    /**
     * DATE is INTEGER, the same type given to date columns throughout this schema, so Activity's
     * DATE ASC sort compares numbers rather than strings.
     */
    public interface ActivityColumnDataTypes {
        public static final String DATE = "INTEGER";
        public static final String DETAILS = "TEXT";
    }


    /**
     * Columns of the System entity, the one entity class here that declares no DEFAULT_SORT;
     * EntityDescription never reads that field, so System is still described normally.
     */
    public interface SystemColumns {
        /* ID Field is redundant */

        public static final String POSTAL_CODE = "postal_code";
        /**
         * REQUESTS and REQUEST_LIMIT are typed TEXT in SystemColumnDataTypes while DAYS_LEFT is
         * INTEGER, so only DAYS_LEFT compares numerically in SQL.
         */
        public static final String REQUESTS = "requests";
        public static final String WORK_PHONE = "work_phone";
        public static final String REQUEST_LIMIT = "request_limit";
        public static final String STREET1 = "street1";

        public static final String DAYS_LEFT = "days_left";
        public static final String CITY = "city";
        public static final String COMPANY_NAME = "company_name";
        public static final String EMAIL = "email";
        public static final String STREET2 = "street2";
        public static final String PROFESSION = "profession";
        public static final String PROVINCE = "province";
        public static final String COUNTRY = "country";


        /**
         * The three numbered reminder columns are each typed INTEGER in SystemColumnDataTypes.
         */
        public static final String LATE_PAYMENT_REMINDER_1 = "late_payment_reminder_1";
        public static final String LATE_PAYMENT_REMINDER_2 = "late_payment_reminder_2";
        public static final String LATE_PAYMENT_REMINDER_3 = "late_payment_reminder_3";

        /**
         * Each DESCRIPTION_INFO_* column is typed INTEGER in SystemColumnDataTypes, as
         * EMAIL_SUBJECT_ENABLED is.
         */
        public static final String DESCRIPTION_INFO_NOTES = "description_info_notes";
        public static final String DESCRIPTION_INFO_PROJECT_NAME = "description_info_project_name";
        public static final String DESCRIPTION_INFO_ENTRY_DATE ="description_info_entry_date";
        public static final String DESCRIPTION_INFO_TASK_NAME = "description_info_task_name";
        public static final String DESCRIPTION_INFO_TEAM_MEMBER = "description_info_team_member";

        public static final String EMAIL_SUBJECT_ENABLED = "email_subject_enabled";

        public static final String TERMS = "terms";

        public static final String CURRENCY_CODE = "currency_code";

        public static final String TIME_ENTRY_FORMAT ="time_entry_format";
        public static final String PUBLIC_IDENTIFIER = "public_identifier";


    }

    /**
     * Must keep one constant for each SystemColumns constant under the same field name; a column
     * added to SystemColumns without a twin here has no type to look up.
     */
    public interface SystemColumnDataTypes {
        /* ID Field is redundant */

        public static final String POSTAL_CODE = "TEXT";
        /**
         * Under SQLite text comparison these TEXT values order as strings, so '10' sorts before
         * '9'.
         */
        public static final String REQUESTS = "TEXT";
        public static final String WORK_PHONE = "TEXT";
        public static final String REQUEST_LIMIT = "TEXT";
        public static final String STREET1 = "TEXT";

        /**
         * DAYS_LEFT is the only INTEGER among the account and address fields of this interface.
         */
        public static final String DAYS_LEFT = "INTEGER";


        public static final String CITY = "TEXT";
        public static final String COMPANY_NAME = "TEXT";
        public static final String EMAIL = "TEXT";
        public static final String STREET2 = "TEXT";
        public static final String PROFESSION = "TEXT";
        public static final String PROVINCE = "TEXT";
        public static final String COUNTRY = "TEXT";

        public static final String LATE_PAYMENT_REMINDER_1 = "INTEGER";
        public static final String LATE_PAYMENT_REMINDER_2 = "INTEGER";
        public static final String LATE_PAYMENT_REMINDER_3 = "INTEGER";

        public static final String DESCRIPTION_INFO_NOTES = "INTEGER";
        public static final String DESCRIPTION_INFO_PROJECT_NAME = "INTEGER";
        public static final String DESCRIPTION_INFO_ENTRY_DATE = "INTEGER";
        public static final String DESCRIPTION_INFO_TASK_NAME = "INTEGER";
        public static final String DESCRIPTION_INFO_TEAM_MEMBER = "INTEGER";

        public static final String EMAIL_SUBJECT_ENABLED = "INTEGER";
        public static final String TERMS = "TEXT";
        public static final String CURRENCY_CODE = "TEXT";

        public static final String TIME_ENTRY_FORMAT = "TEXT";
        public static final String PUBLIC_IDENTIFIER = "TEXT";

    }


    /**
     * Category's column list is these three names, _id and the eight tracking columns, twelve in
     * all; CATEGORY_ID and PARENT_ID are INTEGER and NAME is TEXT.
     */
    public interface CategoryColumns {
        public static final String CATEGORY_ID = "category_id";
        public static final String NAME = "name";
        public static final String PARENT_ID = "parent_id";
    }

    public interface CategoryColumnDataTypes {
        public static final String CATEGORY_ID = "INTEGER";
        public static final String NAME = "TEXT";
        public static final String PARENT_ID = "INTEGER";
    }


    /**
     * Expense lists these twenty names, then _id, then the eight tracking columns, 29 in all, in
     * its EntityDescription. Groups appear in implements-clause order, though the order inside a
     * group is not fixed.
     */
    public interface ExpenseColumns {
        public static final String EXPENSE_ID = "expense_id";
        public static final String AMOUNT = "amount";
        public static final String VENDOR = "vendor";
        public static final String DATE = "date";
        public static final String CATEGORY_ID = "category_id";
        public static final String NOTES = "notes";
        public static final String STAFF_ID = "staff_id";
        public static final String PROJECT_ID = "project_id";
        public static final String CLIENT_ID = "client_id";
        public static final String COMPOUND_TAX = "compound_tax";
        public static final String FOLDER = "folder";
        public static final String STATUS = "status";
        public static final String UPDATED = "updated";
        public static final String HAS_RECEIPT = "has_receipt";
        public static final String TAX1_NAME = "tax1_name";
        public static final String TAX1_PERCENT = "tax1_percent";
        public static final String TAX1_AMOUNT = "tax1_amount";
        public static final String TAX2_NAME = "tax2_name";
        public static final String TAX2_PERCENT = "tax2_percent";
        public static final String TAX2_AMOUNT = "tax2_amount";
    }

    /**
     * Money and percentage values (AMOUNT, TAX1_PERCENT, TAX1_AMOUNT and the TAX2 pair) are TEXT,
     * so a cursor returns them as strings and SQLite compares them as text. The ids, DATE and
     * UPDATED, and the COMPOUND_TAX and HAS_RECEIPT columns are INTEGER.
     */
    public interface ExpenseColumnDataTypes {
        public static final String EXPENSE_ID = "INTEGER";
        public static final String AMOUNT = "TEXT";
        public static final String VENDOR = "TEXT";
        public static final String DATE = "INTEGER";
        public static final String CATEGORY_ID = "INTEGER";
        public static final String NOTES = "TEXT";
        public static final String STAFF_ID = "INTEGER";
        public static final String PROJECT_ID = "INTEGER";
        public static final String CLIENT_ID = "INTEGER";
        public static final String COMPOUND_TAX = "INTEGER";
        public static final String FOLDER = "TEXT";
        public static final String STATUS = "TEXT";
        public static final String UPDATED = "INTEGER";
        public static final String HAS_RECEIPT = "INTEGER";
        public static final String TAX1_NAME = "TEXT";
        public static final String TAX1_PERCENT = "TEXT";
        public static final String TAX1_AMOUNT = "TEXT";
        public static final String TAX2_NAME = "TEXT";
        public static final String TAX2_PERCENT = "TEXT";
        public static final String TAX2_AMOUNT = "TEXT";
    }


    /**
     * A receipt row holds an EXPENSE_ID and a RECEIPT_URI string; Receipt sorts by EXPENSE_ID, so
     * several receipts for one expense come out next to each other.
     */
    public interface ReceiptColumns {
        public static final String EXPENSE_ID = "expense_id";
        public static final String RECEIPT_URI = "receipt_uri";
    }

    public interface ReceiptColumnDataTypes {
        public static final String EXPENSE_ID = "INTEGER";
        public static final String RECEIPT_URI = "TEXT";
    }


    /**
     * RATE is TEXT and COMPOUND is INTEGER in TaxColumnDataTypes; with _id and the tracking
     * columns, Tax has fifteen columns.
     */
    public interface TaxColumns {
        public static final String TAX_ID = "tax_id";
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String RATE = "rate";
        public static final String COMPOUND = "compound";
        public static final String UPDATED = "updated";
    }

    public interface TaxColumnDataTypes {
        public static final String TAX_ID = "INTEGER";
        public static final String NAME = "TEXT";
        public static final String NUMBER = "TEXT";
        public static final String RATE = "TEXT";
        public static final String COMPOUND = "INTEGER";
        public static final String UPDATED = "INTEGER";
    }


    /**
     * QUANTITY, UNIT_COST and INVENTORY are TEXT in ItemColumnDataTypes, while ITEM_ID, TAX1_ID,
     * TAX2_ID and UPDATED are INTEGER.
     */
    public interface ItemColumns {
        public static final String ITEM_ID = "item_id";
        public static final String NAME = "name";
        public static final String QUANTITY = "quantity";
        public static final String UNIT_COST = "unit_cost";
        public static final String DESCRIPTION = "description";
        public static final String FOLDER = "folder";
        public static final String INVENTORY = "inventory";
        public static final String TAX1_ID = "tax1_id";
        public static final String TAX2_ID = "tax2_id";
        public static final String UPDATED = "updated";
    }


    public interface ItemColumnDataTypes {
        public static final String ITEM_ID = "INTEGER";
        public static final String NAME = "TEXT";
        public static final String QUANTITY = "TEXT";
        public static final String UNIT_COST = "TEXT";
        public static final String DESCRIPTION = "TEXT";
        public static final String FOLDER = "TEXT";
        public static final String INVENTORY = "TEXT";
        public static final String TAX1_ID = "INTEGER";
        public static final String TAX2_ID = "INTEGER";
        public static final String UPDATED = "INTEGER";
    }


    /**
     * Contact rows hold both CLIENT_ID and CONTACT_ID as INTEGER. The same two names reappear in
     * InvoiceContactColumns and EstimateContactColumns, which add an invoice or an estimate id.
     */
    public interface ContactColumns {
        public static final String CLIENT_ID = "client_id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String EMAIL = "email";
        public static final String PHONE1 = "phone1";
        public static final String PHONE2 = "phone2";
        public static final String USERNAME = "username";
        public static final String CONTACT_ID = "contact_id";
    }

    public interface ContactColumnDataTypes {
        public static final String CLIENT_ID = "INTEGER";
        public static final String FIRST_NAME = "TEXT";
        public static final String LAST_NAME = "TEXT";
        public static final String EMAIL = "TEXT";
        public static final String PHONE1 = "TEXT";
        public static final String PHONE2 = "TEXT";
        public static final String USERNAME = "TEXT";
        public static final String CONTACT_ID = "INTEGER";
    }


    /**
     * Many names here (FIRST_NAME, EMAIL, CURRENCY_CODE, VAT_NAME, FOLDER and others) repeat, with
     * the same string values, in other column interfaces. Each interface describes its own table,
     * so the repeats do not clash. With _id and the tracking columns, Client has 40 columns.
     */
    public interface ClientColumns {

        public static final String CLIENT_ID = "client_id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String ORGANIZATION = "organization";
        public static final String EMAIL = "email";
        public static final String USERNAME = "username";
        public static final String WORK_PHONE = "work_phone";
        public static final String HOME_PHONE = "home_phone";
        public static final String MOBILE = "mobile";
        public static final String FAX = "fax";
        public static final String NOTES = "notes";
        public static final String CURRENCY_CODE = "currency_code";
        public static final String LANGUAGE = "language";

        /* Shipping Address fields */
        public static final String S_STREET1 = "s_street1";
        public static final String S_STREET2 = "s_street2";
        public static final String S_CITY = "s_city";
        public static final String S_STATE = "s_state";
        public static final String S_COUNTRY = "s_country";
        public static final String S_CODE = "s_code";

        /* Primary Address fields */
        public static final String P_STREET1 = "p_street1";
        public static final String P_STREET2 = "p_street2";
        public static final String P_CITY = "p_city";
        public static final String P_STATE = "p_state";
        public static final String P_COUNTRY = "p_country";
        public static final String P_CODE = "p_code";

        public static final String URL = "url";
        public static final String AUTH_URL = "auth_url";
        public static final String UPDATED = "updated";

        public static final String VAT_NAME = "vat_name";
        public static final String VAT_NUMBER = "vat_number";

        public static final String FOLDER = "folder";
    }


    /**
     * All Client columns are TEXT except CLIENT_ID and UPDATED, which are INTEGER.
     */
    public interface ClientColumnDataTypes {

        public static final String CLIENT_ID = "INTEGER";
        public static final String FIRST_NAME = "TEXT";
        public static final String LAST_NAME = "TEXT";
        public static final String ORGANIZATION = "TEXT";
        public static final String EMAIL = "TEXT";
        public static final String USERNAME = "TEXT";
        public static final String WORK_PHONE = "TEXT";
        public static final String HOME_PHONE = "TEXT";
        public static final String MOBILE = "TEXT";
        public static final String FAX = "TEXT";
        public static final String NOTES = "TEXT";
        public static final String CURRENCY_CODE = "TEXT";
        public static final String LANGUAGE = "TEXT";

        /* Shipping Address fields */
        public static final String S_STREET1 = "TEXT";
        public static final String S_STREET2 = "TEXT";
        public static final String S_CITY = "TEXT";
        public static final String S_STATE = "TEXT";
        public static final String S_COUNTRY = "TEXT";
        public static final String S_CODE = "TEXT";

        /* Primary Address fields */
        public static final String P_STREET1 = "TEXT";
        public static final String P_STREET2 = "TEXT";
        public static final String P_CITY = "TEXT";
        public static final String P_STATE = "TEXT";
        public static final String P_COUNTRY = "TEXT";
        public static final String P_CODE = "TEXT";

        public static final String URL = "TEXT";
        public static final String AUTH_URL = "TEXT";
        public static final String UPDATED = "INTEGER";

        public static final String VAT_NAME = "TEXT";
        public static final String VAT_NUMBER = "TEXT";

        public static final String FOLDER = "TEXT";
    }


    /**
     * Link rows hold three TEXT columns beside an INTEGER CLIENT_ID, and Link sorts by
     * CLIENT_VIEW, a TEXT column, so the order is alphabetical.
     */
    public interface LinkColumns {
        public static final String CLIENT_ID = "client_id";
        public static final String STATEMENT = "statement";
        public static final String VIEW = "view";
        public static final String CLIENT_VIEW = "client_view";
    }

    public interface LinkColumnDataTypes {
        public static final String CLIENT_ID = "INTEGER";
        public static final String STATEMENT = "TEXT";
        public static final String VIEW = "TEXT";
        public static final String CLIENT_VIEW = "TEXT";
    }


    /**
     * CURRENCY_VALUE is TEXT in CreditColumnDataTypes and is what Credit sorts by, so values
     * compare as strings: '100' sorts before '25'.
     */
    public interface CreditColumns {
        public static final String CLIENT_ID = "client_id";
        public static final String CURRENCY = "currency";
        public static final String CURRENCY_VALUE = "currency_value";
    }

    public interface CreditColumnDataTypes {
        public static final String CLIENT_ID = "INTEGER";
        public static final String CURRENCY = "TEXT";
        public static final String CURRENCY_VALUE = "TEXT";
    }


    /**
     * Currency implements neither TrackingColumns nor any id column of its own, so its column list
     * is just code and _id.
     */
    public interface CurrencyColumns {
        public static final String CODE = "code";
    }

    public interface CurrencyColumnDataTypes {
        public static final String CODE = "TEXT";
    }


    /**
     * TOTAL, PAID and OUTSTANDING are TEXT and CLIENT_ID is INTEGER; ClientReport has no tracking
     * columns, so its list is these five names plus _id.
     */
    public interface ClientReportColumns {
        public static final String CLIENT_ID = "client_id";
        public static final String TOTAL = "total";
        public static final String PAID = "paid";
        public static final String OUTSTANDING = "outstanding";
        public static final String CURRENCY_CODE = "currency_code";
    }

    public interface ClientReportColumnDataTypes {
        public static final String CLIENT_ID = "INTEGER";
        public static final String TOTAL = "TEXT";
        public static final String PAID = "TEXT";
        public static final String OUTSTANDING = "TEXT";
        public static final String CURRENCY_CODE = "TEXT";
    }


    /**
     * CODE and NAME are both TEXT; Language sorts by NAME and carries no tracking columns.
     */
    public interface LanguageColumns {
        public static final String CODE = "code";
        public static final String NAME = "name";
    }

    public interface LanguageColumnDataTypes {
        public static final String CODE = "TEXT";
        public static final String NAME = "TEXT";
    }


    /**
     * USER_ID is TEXT here, unlike the INTEGER id columns of the other tables, and
     * AUTOBILL_CAPABLE is INTEGER.
     */
    public interface GatewayColumns {
        public static final String NAME = "name";
        public static final String AUTOBILL_CAPABLE = "autobill_capable";
        public static final String USER_ID = "user_id";
    }

    public interface GatewayColumnDataTypes {
        public static final String NAME = "TEXT";
        public static final String AUTOBILL_CAPABLE = "INTEGER";
        public static final String USER_ID = "TEXT";
    }


    /**
     * RATE is TEXT and BILLABLE INTEGER. ProjectTaskColumns also has a RATE column, held there for
     * each pair of project and task.
     */
    public interface TaskColumns {
        public static final String TASK_ID = "task_id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String RATE = "rate";
        public static final String BILLABLE = "billable";
        public static final String UPDATED = "updated";
    }

    public interface TaskColumnDataTypes {
        public static final String TASK_ID = "INTEGER";
        public static final String NAME = "TEXT";
        public static final String DESCRIPTION = "TEXT";
        public static final String RATE = "TEXT";
        public static final String BILLABLE = "INTEGER";
        public static final String UPDATED = "INTEGER";
    }


    /**
     * HOUR_BUDGET, TOTAL_HOURS, BILLED_HOURS, BILLABLE_HOURS and RATE are TEXT, while the ids,
     * EXTERNAL and EXTERNAL_ACTIVE are INTEGER; Project has 22 columns with _id and tracking.
     */
    public interface ProjectColumns {
        public static final String PROJECT_ID = "project_id";
        public static final String CLIENT_ID = "client_id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String BILL_METHOD = "bill_method";
        public static final String RATE = "rate";
        public static final String HOUR_BUDGET = "hour_budget";
        public static final String PROJECT_MANAGER_ID = "project_manager_id";
        public static final String TOTAL_HOURS = "total_hours";
        public static final String BILLED_HOURS = "billed_hours";
        /*Try calling this 'unbilled' hours to make it easy*/
        public static final String BILLABLE_HOURS = "billable_hours";
        public static final String EXTERNAL = "external";
        public static final String EXTERNAL_ACTIVE = "external_active";
    }

    public interface ProjectColumnDataTypes {
        public static final String PROJECT_ID = "INTEGER";
        public static final String CLIENT_ID = "INTEGER";
        public static final String NAME = "TEXT";
        public static final String DESCRIPTION = "TEXT";
        public static final String BILL_METHOD = "TEXT";
        public static final String RATE = "TEXT";
        public static final String HOUR_BUDGET = "TEXT";
        public static final String PROJECT_MANAGER_ID = "INTEGER";
        public static final String TOTAL_HOURS = "TEXT";
        public static final String BILLED_HOURS = "TEXT";
        public static final String BILLABLE_HOURS = "TEXT";
        public static final String EXTERNAL = "INTEGER";
        public static final String EXTERNAL_ACTIVE = "INTEGER";
    }


    /**
     * Contractor keeps TASK_ID and a TEXT RATE on its own row, and its project links are held
     * separately in ContractorProjectColumns.
     */
    public interface ContractorColumns {
        /*This is the remote server id */
        public static final String CONTRACTOR_ID = "contractor_id";
        public static final String NAME = "name";
        public static final String EMAIL = "email";
        public static final String RATE = "rate";
        public static final String TASK_ID = "task_id";
        public static final String STATUS = "status";
    }


    public interface ContractorColumnDataTypes {
        public static final String CONTRACTOR_ID = "INTEGER";
        public static final String NAME = "TEXT";
        public static final String EMAIL = "TEXT";
        public static final String RATE = "TEXT";
        public static final String TASK_ID = "INTEGER";
        public static final String STATUS = "TEXT";
    }

    /**
     * HOURS is TEXT and BILLED INTEGER; TimeEntry's default sort uses DATE and TIME_ENTRY_ID, both
     * INTEGER, so that ordering is numeric.
     */
    public interface TimeEntryColumns {
        /*This is the remote server id */
        public static final String TIME_ENTRY_ID = "time_entry_id";
        public static final String PROJECT_ID = "project_id";
        public static final String TASK_ID = "task_id";
        public static final String STAFF_ID = "staff_id";
        public static final String HOURS = "hours";
        public static final String NOTES = "notes";
        public static final String BILLED = "billed";
        public static final String DATE = "date";
    }

    public interface TimeEntryColumnDataTypes {
        public static final String TIME_ENTRY_ID = "INTEGER";
        public static final String PROJECT_ID = "INTEGER";
        public static final String TASK_ID = "INTEGER";
        public static final String STAFF_ID = "INTEGER";
        public static final String HOURS = "TEXT";
        public static final String NOTES = "TEXT";
        public static final String BILLED ="INTEGER";
        public static final String DATE = "INTEGER";
    }

    /**
     * Only two INTEGER ids, pairing a time entry with a line; TimeEntryLine adds _id but no
     * tracking columns.
     */
    public interface TimeEntryLineColumns {
        public static final String TIME_ENTRY_ID = "time_entry_id";
        public static final String LINE_ID = "line_id";
    }

    public interface TimeEntryLineColumnDataTypes {
        public static final String TIME_ENTRY_ID = "INTEGER";
        public static final String LINE_ID = "INTEGER";
    }


    /**
     * An invoice row copies client details (names, organization, primary address, VAT) next to
     * CLIENT_ID, and Recurring and Estimate repeat most of these names. With _id and the tracking
     * columns, Invoice has 45 columns.
     */
    public interface InvoiceColumns { //todo:do we keep tax1, tax2 if we have lines
        public static final String INVOICE_ID = "invoice_id";
        public static final String CLIENT_ID = "client_id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String ORGANIZATION = "organization";
        public static final String DATE = "date";
        public static final String INVOICE_NUMBER = "invoice_number";
        public static final String PO_NUMBER = "po_number";
        public static final String AMOUNT = "amount";
        public static final String AMOUNT_OUTSTANDING = "amount_outstanding";
        public static final String CURRENCY_CODE = "currency_code";
        public static final String LANGUAGE = "language";
        public static final String STATUS = "status";
        public static final String PAID = "paid";
        public static final String STAFF_ID = "staff_id";
        public static final String DISCOUNT = "discount";
        public static final String NOTES = "notes";
        public static final String TERMS = "terms";
        /* Primary Address fields */
        public static final String P_STREET1 = "p_street1";
        public static final String P_STREET2 = "p_street2";
        public static final String P_CITY = "p_city";
        public static final String P_STATE = "p_state";
        public static final String P_COUNTRY = "p_country";
        public static final String P_CODE = "p_code";
        public static final String URL = "url";
        public static final String VIEW = "view";
        public static final String CLIENT_VIEW = "client_view";
        public static final String EDIT = "edit";
        public static final String VAT_NAME = "vat_name";
        public static final String VAT_NUMBER = "vat_number";
        public static final String UPDATED = "updated";
        public static final String RETURN_URI = "return_uri";
        public static final String RECURRING_ID = "recurring_id"; //recurring_with_this_id
        public static final String PAYPAL_BUSINESS_SELECTED = "paypal_business_selected";
        public static final String ESTIMATE_ID = "estimate_id";
        public static final String FOLDER = "folder";
    }

    /**
     * AMOUNT, AMOUNT_OUTSTANDING, PAID and DISCOUNT are TEXT; DATE, UPDATED,
     * PAYPAL_BUSINESS_SELECTED and the ids, including RECURRING_ID and ESTIMATE_ID, are INTEGER.
     */
    public interface InvoiceColumnDataTypes {
        public static final String INVOICE_ID = "INTEGER";
        public static final String CLIENT_ID = "INTEGER";
        public static final String FIRST_NAME = "TEXT";
        public static final String LAST_NAME = "TEXT";
        public static final String ORGANIZATION = "TEXT";
        public static final String DATE = "INTEGER";
        public static final String INVOICE_NUMBER = "TEXT";
        public static final String PO_NUMBER = "TEXT";
        public static final String AMOUNT = "TEXT";
        public static final String AMOUNT_OUTSTANDING = "TEXT";
        public static final String CURRENCY_CODE = "TEXT";
        public static final String LANGUAGE = "TEXT";
        public static final String STATUS = "TEXT";
        public static final String PAID = "TEXT";
        public static final String STAFF_ID = "INTEGER";
        public static final String DISCOUNT = "TEXT";
        public static final String NOTES = "TEXT";
        public static final String TERMS = "TEXT";
        public static final String P_STREET1 = "TEXT";
        public static final String P_STREET2 = "TEXT";
        public static final String P_CITY = "TEXT";
        public static final String P_STATE = "TEXT";
        public static final String P_COUNTRY = "TEXT";
        public static final String P_CODE = "TEXT";
        public static final String URL = "TEXT";
        public static final String VIEW = "TEXT";
        public static final String CLIENT_VIEW = "TEXT";
        public static final String EDIT = "TEXT";
        public static final String VAT_NAME = "TEXT";
        public static final String VAT_NUMBER = "TEXT";
        public static final String UPDATED = "INTEGER";
        public static final String RETURN_URI = "TEXT";
        public static final String RECURRING_ID = "INTEGER"; //recurring_with_this_id
        public static final String PAYPAL_BUSINESS_SELECTED = "INTEGER";
        public static final String ESTIMATE_ID = "INTEGER";
        public static final String FOLDER = "TEXT";
    }

    /**
     * BILLED, COLLECTED, OUTSTANDING and CURRENCY_CODE are all TEXT, and InvoiceReport sorts by
     * CURRENCY_CODE; it has no tracking columns.
     */
    public interface InvoiceReportColumns {
        public static final String BILLED = "billed";
        public static final String COLLECTED = "collected";
        public static final String OUTSTANDING = "outstanding";
        public static final String CURRENCY_CODE = "currency_code";
    }

    public interface InvoiceReportColumnDataTypes {
        public static final String BILLED = "TEXT";
        public static final String COLLECTED = "TEXT";
        public static final String OUTSTANDING = "TEXT";
        public static final String CURRENCY_CODE = "TEXT";
    }


    /**
     * Pairs INVOICE_ID with GATEWAY_ID, both INTEGER; InvoiceGateway sorts by INVOICE_ID, so the
     * gateways of one invoice come out together.
     */
    public interface InvoiceGatewayColumns {
        public static final String INVOICE_ID = "invoice_id";
        public static final String GATEWAY_ID = "gateway_id";
    }

    public interface InvoiceGatewayColumnDataTypes {
        public static final String INVOICE_ID = "INTEGER";
        public static final String GATEWAY_ID = "INTEGER";
    }

    /**
     * The document number is named NUMBER here where InvoiceColumns uses INVOICE_NUMBER, so code
     * handling both tables cannot use one name for that column.
     */
    public interface EstimateColumns { //todo:do we keep tax1, tax2 if we have lines
        public static final String ESTIMATE_ID = "estimate_id";
        public static final String CLIENT_ID = "client_id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String ORGANIZATION = "organization";
        public static final String NUMBER = "number";
        public static final String DATE = "date";
        public static final String AMOUNT = "amount";
        public static final String CURRENCY_CODE = "currency_code";
        public static final String LANGUAGE = "language";
        public static final String DISCOUNT = "discount";
        public static final String STAFF_ID = "staff_id";
        public static final String NOTES = "notes";
        public static final String TERMS = "terms";
        /* Primary Address fields */
        public static final String P_STREET1 = "p_street1";
        public static final String P_STREET2 = "p_street2";
        public static final String P_CITY = "p_city";
        public static final String P_STATE = "p_state";
        public static final String P_COUNTRY = "p_country";
        public static final String P_CODE = "p_code";
        public static final String URL = "url";
        public static final String VIEW = "view";
        public static final String CLIENT_VIEW = "client_view";
        public static final String VAT_NAME = "vat_name";
        public static final String VAT_NUMBER = "vat_number";
        public static final String FOLDER = "folder";
        public static final String STATUS = "status";
        public static final String PO_NUMBER = "po_number";
        public static final String AUTH_URL = "auth_url";
    }

    /**
     * AMOUNT and DISCOUNT are TEXT while DATE is INTEGER, which keeps Estimate's DATE ASC sort
     * numeric.
     */
    public interface EstimateColumnDataTypes {
        public static final String ESTIMATE_ID = "INTEGER";
        public static final String CLIENT_ID = "INTEGER";
        public static final String FIRST_NAME = "TEXT";
        public static final String LAST_NAME = "TEXT";
        public static final String ORGANIZATION = "TEXT";
        public static final String NUMBER = "TEXT";
        public static final String DATE = "INTEGER";
        public static final String AMOUNT = "TEXT";
        public static final String CURRENCY_CODE = "TEXT";
        public static final String LANGUAGE = "TEXT";
        public static final String DISCOUNT = "TEXT";
        public static final String STAFF_ID = "INTEGER";
        public static final String NOTES = "TEXT";
        public static final String TERMS = "TEXT";
        public static final String P_STREET1 = "TEXT";
        public static final String P_STREET2 = "TEXT";
        public static final String P_CITY = "TEXT";
        public static final String P_STATE = "TEXT";
        public static final String P_COUNTRY = "TEXT";
        public static final String P_CODE = "TEXT";
        public static final String URL = "TEXT";
        public static final String VIEW = "TEXT";
        public static final String CLIENT_VIEW = "TEXT";
        public static final String VAT_NAME = "TEXT";
        public static final String VAT_NUMBER = "TEXT";
        public static final String FOLDER = "TEXT";
        public static final String STATUS = "TEXT";
        public static final String PO_NUMBER = "TEXT";
        public static final String AUTH_URL = "TEXT";
    }

    /**
     * A line row carries INVOICE_ID, ESTIMATE_ID and EXPENSE_ID side by side, plus a TEXT TYPE
     * column; Line sorts by NAME.
     */
    public interface LineColumns {
        public static final String LINE_ID = "line_id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String UNIT_COST = "unit_cost";
        public static final String QUANTITY = "quantity";
        public static final String TAX1_NAME = "tax1_name";
        public static final String TAX1_PERCENT = "tax1_percent";
        public static final String TAX2_NAME = "tax2_name";
        public static final String TAX2_PERCENT = "tax2_percent";
        public static final String AMOUNT = "amount";
        public static final String TYPE = "type";
        public static final String COMPOUND_TAX = "compound_tax";
        public static final String INVOICE_ID = "invoice_id";
        public static final String ESTIMATE_ID = "estimate_id";
        public static final String EXPENSE_ID = "expense_id";
    }
    /**
     * UNIT_COST, QUANTITY, AMOUNT and the tax percentages are TEXT, while COMPOUND_TAX and the ids
     * are INTEGER.
     */
    public interface LineColumnDataTypes {

        public static final String LINE_ID = "INTEGER";
        public static final String NAME = "TEXT";
        public static final String DESCRIPTION = "TEXT";
        public static final String UNIT_COST = "TEXT";
        public static final String QUANTITY = "TEXT";
        public static final String TAX1_NAME = "TEXT";
        public static final String TAX1_PERCENT = "TEXT";
        public static final String TAX2_NAME = "TEXT";
        public static final String TAX2_PERCENT = "TEXT";
        public static final String AMOUNT = "TEXT";
        public static final String TYPE = "TEXT";
        public static final String COMPOUND_TAX = "INTEGER";
        public static final String INVOICE_ID = "INTEGER";
        public static final String ESTIMATE_ID = "INTEGER";
        public static final String EXPENSE_ID = "INTEGER";
    }

    /**
     * ProjectTask implements TrackingColumns, as StaffProject and ContractorProject do, while the
     * link entities InvoiceGateway and TimeEntryLine do not.
     */
    public interface ProjectTaskColumns {
        public static final String PROJECT_ID = "project_id";
        public static final String TASK_ID = "task_id";
        public static final String RATE = "rate";
    }
    public interface ProjectTaskColumnDataTypes {
        public static final String PROJECT_ID = "INTEGER";
        public static final String TASK_ID = "INTEGER";
        public static final String RATE = "TEXT";
    }
    /**
     * STATE here is the plain column 'state', unrelated to the STATE_* tracking names, which are
     * different strings; Staff sorts by LAST_NAME.
     */
    public interface StaffColumns {
        public static final String STAFF_ID = "staff_id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String CITY = "city";
        public static final String COUNTRY = "country";
        public static final String CODE = "code";
        public static final String NOTES = "notes";
        public static final String EMAIL = "email";
        public static final String SIGNUP_DATE = "signup_date";
        public static final String STREET1 = "street1";
        public static final String STREET2 = "street2";
        public static final String RATE = "rate";
        public static final String STATE = "state";
        public static final String HOME_PHONE = "home_phone";
        public static final String FAX = "fax";
        public static final String BUSINESS_PHONE = "business_phone";
        public static final String NUMBER_OF_LOGINS = "number_of_logins";
        public static final String LAST_LOGIN = "last_login";
        public static final String USERNAME = "username";
        public static final String MOBILE_PHONE = "mobile_phone";
    }
    /**
     * Of the twenty staff columns, STAFF_ID, SIGNUP_DATE, NUMBER_OF_LOGINS and LAST_LOGIN are
     * INTEGER and the other sixteen are TEXT.
     */
    public interface StaffColumnDataTypes {
        public static final String STAFF_ID = "INTEGER";
        public static final String FIRST_NAME = "TEXT";
        public static final String LAST_NAME = "TEXT";
        public static final String CITY = "TEXT";
        public static final String COUNTRY = "TEXT";
        public static final String CODE = "TEXT";
        public static final String NOTES = "TEXT";
        public static final String EMAIL = "TEXT";
        public static final String SIGNUP_DATE = "INTEGER";
        public static final String STREET1 = "TEXT";
        public static final String STREET2 = "TEXT";
        public static final String RATE = "TEXT";
        public static final String STATE = "TEXT";
        public static final String HOME_PHONE = "TEXT";
        public static final String FAX = "TEXT";
        public static final String BUSINESS_PHONE = "TEXT";
        public static final String NUMBER_OF_LOGINS = "INTEGER";
        public static final String LAST_LOGIN = "INTEGER";
        public static final String USERNAME = "TEXT";
        public static final String MOBILE_PHONE = "TEXT";
    }
    /**
     * Pairs a project id with a staff id, both INTEGER; StaffProject sorts by PROJECT_ID.
     */
    public interface StaffProjectColumns {
        public static final String PROJECT_ID = "project_id";
        public static final String STAFF_ID = "staff_id";
    }
    public interface StaffProjectColumnDataTypes {
        public static final String PROJECT_ID = "INTEGER";
        public static final String STAFF_ID = "INTEGER";
    }


    /**
     * Pairs a project id with a contractor id, both INTEGER; ContractorProject sorts by
     * PROJECT_ID.
     */
    public interface ContractorProjectColumns {
        public static final String PROJECT_ID = "project_id";
        public static final String CONTRACTOR_ID = "contractor_id";
    }
    public interface ContractorProjectColumnDataTypes {
        public static final String PROJECT_ID = "INTEGER";
        public static final String CONTRACTOR_ID = "INTEGER";
    }


    /**
     * Three INTEGER ids, with CLIENT_ID next to INVOICE_ID and CONTACT_ID; InvoiceContact sorts by
     * CLIENT_ID.
     */
    public interface InvoiceContactColumns {
        public static final String CLIENT_ID = "client_id";
        public static final String INVOICE_ID = "invoice_id";
        public static final String CONTACT_ID = "contact_id";
    }
    public interface InvoiceContactColumnDataTypes {
        public static final String CLIENT_ID = "INTEGER";
        public static final String INVOICE_ID = "INTEGER";
        public static final String CONTACT_ID = "INTEGER";
    }


    /**
     * The estimate counterpart of InvoiceContactColumns, with the same column names apart from
     * ESTIMATE_ID, and the same sort by CLIENT_ID.
     */
    public interface EstimateContactColumns {
        public static final String CLIENT_ID = "client_id";
        public static final String ESTIMATE_ID = "estimate_id";
        public static final String CONTACT_ID = "contact_id";
    }
    public interface EstimateContactColumnDataTypes {
        public static final String CLIENT_ID = "INTEGER";
        public static final String ESTIMATE_ID = "INTEGER";
        public static final String CONTACT_ID = "INTEGER";
    }

    /**
     * AMOUNT and TYPE are TEXT, while DATE, UPDATED, FROM_CREDIT and the ids are INTEGER; Payment
     * sorts by CLIENT_ID.
     */
    public interface PaymentColumns {
        /*for some reason, server id is 'payment_id'*/
        public static final String PAYMENT_ID = "payment_id";
        public static final String CLIENT_ID = "client_id";
        public static final String INVOICE_ID = "invoice_id";
        public static final String AMOUNT = "amount";
        public static final String TYPE = "type";
        public static final String DATE = "date";
        public static final String CURRENCY_CODE = "currency_code";
        public static final String NOTES = "notes";
        public static final String UPDATED = "updated";
        public static final String FROM_CREDIT = "from_credit";
    }
    public interface PaymentColumnDataTypes {
        public static final String PAYMENT_ID = "INTEGER";
        public static final String CLIENT_ID = "INTEGER";
        public static final String INVOICE_ID = "INTEGER";
        public static final String AMOUNT = "TEXT";
        public static final String TYPE = "TEXT";
        public static final String DATE = "INTEGER";
        public static final String CURRENCY_CODE = "TEXT";
        public static final String NOTES = "TEXT";
        public static final String UPDATED = "INTEGER";
        public static final String FROM_CREDIT = "INTEGER";
    }


    /**
     * Recurring repeats the invoice-style client, address and VAT columns and adds FREQUENCY,
     * OCCURENCES, SEND_EMAIL, SEND_SNAIL_MAIL and STOPPED.
     */
    public interface RecurringColumns {
        public static final String RECURRING_ID = "recurring_id";
        public static final String CLIENT_ID = "client_id";
        public static final String FREQUENCY = "frequency";
        public static final String OCCURENCES = "occurences";
        public static final String ORGANIZATION = "organization";
        public static final String DATE = "date";
        public static final String AMOUNT = "amount";
        public static final String CURRENCY_CODE = "currency_code";
        public static final String LANGUAGE = "language";
        public static final String STAFF_ID = "staff_id";
        public static final String DISCOUNT = "discount";
        public static final String NOTES = "notes";
        public static final String TERMS = "terms";
        /* Primary Address fields */
        public static final String P_STREET1 = "p_street1";
        public static final String P_STREET2 = "p_street2";
        public static final String P_CITY = "p_city";
        public static final String P_STATE = "p_state";
        public static final String P_COUNTRY = "p_country";
        public static final String P_CODE = "p_code";
        public static final String VAT_NAME = "vat_name";
        public static final String VAT_NUMBER = "vat_number";
        public static final String SEND_EMAIL = "send_email";
        public static final String SEND_SNAIL_MAIL = "send_snail_mail";
        public static final String RETURN_URI = "return_uri";
        public static final String STOPPED = "stopped";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String STATUS = "status";
        public static final String FOLDER = "folder";
    }

    /**
     * FREQUENCY and OCCURENCES are TEXT; SEND_EMAIL, SEND_SNAIL_MAIL and STOPPED are INTEGER.
     */
    public interface RecurringColumnDataTypes {
        public static final String RECURRING_ID = "INTEGER";
        public static final String CLIENT_ID = "INTEGER";
        public static final String FREQUENCY = "TEXT";
        public static final String OCCURENCES = "TEXT";
        public static final String ORGANIZATION = "TEXT";
        public static final String DATE = "INTEGER";
        public static final String AMOUNT = "TEXT";
        public static final String CURRENCY_CODE = "TEXT";
        public static final String LANGUAGE = "TEXT";
        public static final String STAFF_ID = "INTEGER";
        public static final String DISCOUNT = "TEXT";
        public static final String NOTES = "TEXT";
        public static final String TERMS = "TEXT";
        public static final String P_STREET1 = "TEXT";
        public static final String P_STREET2 = "TEXT";
        public static final String P_CITY = "TEXT";
        public static final String P_STATE = "TEXT";
        public static final String P_COUNTRY = "TEXT";
        public static final String P_CODE = "TEXT";
        public static final String VAT_NAME = "TEXT";
        public static final String VAT_NUMBER = "TEXT";
        public static final String SEND_EMAIL = "INTEGER";
        public static final String SEND_SNAIL_MAIL = "INTEGER";
        public static final String RETURN_URI = "TEXT";
        public static final String STOPPED = "INTEGER";
        public static final String FIRST_NAME = "TEXT";
        public static final String LAST_NAME = "TEXT";
        public static final String STATUS = "TEXT";
        public static final String FOLDER = "TEXT";
    }


    /**
     * Autobill rows refer to RECURRING_ID, and NUMBER, YEAR and MONTH are all TEXT, so a MONTH
     * bound as the string '05' keeps its leading zero.
     */
    public interface AutobillColumns {
        public static final String RECURRING_ID = "recurring_id";
        public static final String NUMBER = "number";
        public static final String YEAR = "year";
        public static final String MONTH = "month";
        public static final String GATEWAY_NAME = "gateway_name";
    }
    public interface AutobillColumnDataTypes {
        public static final String RECURRING_ID = "INTEGER";
        public static final String NUMBER = "TEXT";
        public static final String YEAR = "TEXT";
        public static final String MONTH = "TEXT";
        public static final String GATEWAY_NAME = "TEXT";
    }


    /**
     * OBJECT_URI is TEXT, so the object's URI is stored as a string; SyncError sorts by SYNC_DATE
     * ascending, putting the earliest timestamp first.
     */
    public interface SyncErrorColumns {
        public static final String ERROR_CODE = "error_code";
        public static final String FIELD = "field";
        public static final String MESSAGE = "message";
        public static final String OBJECT_URI = "object_uri";
        /*
         * Timestamp of error
         */
        public static final String SYNC_DATE = "sync_date";

    }

    /**
     * ERROR_CODE and SYNC_DATE are INTEGER; FIELD, MESSAGE and OBJECT_URI are TEXT.
     */
    public interface SyncErrorColumnDataTypes {
        public static final String ERROR_CODE = "INTEGER";
        public static final String FIELD = "TEXT";
        public static final String MESSAGE = "TEXT";
        public static final String OBJECT_URI = "TEXT";
        /*
         * Timestamp of error
         */
        public static final String SYNC_DATE = "INTEGER";

    }

    /**
     * TYPE and MESSAGE, both TEXT; DefaultTerms sorts by TYPE and, unlike SyncError, carries the
     * tracking columns.
     */
    public interface DefaultTermsColumns {
        public static final String TYPE = "type";
        public static final String MESSAGE = "message";
    }

    public interface DefaultTermsDataTypes {
        public static final String TYPE = "TEXT";
        public static final String MESSAGE = "TEXT";
    }



    /**
     * What database tables map to content provider paths and cursor/item
     * specifications
     */
    public interface Tables {
        /**
         * Each constant serves as the table name passed to EntityDescription and as the path
         * segment appended to BASE_URI for its entity; ClientReport is the one entity whose path
         * segment differs from its table name.
         */
        public static final String Currency = "currency";
        public static final String Language = "language";
        public static final String Tax = "tax";

        public static final String Contact = "contact";
        public static final String Client = "client";
        public static final String Expense = "expense";
        public static final String Invoice = "invoice";
        public static final String InvoiceReport = "invoice_report";
        public static final String Estimate = "estimate";
        public static final String Item = "item";
        public static final String TimeEntryLine = "time_entry_line";
        public static final String TimeEntry = "time_entry";
        public static final String Project = "project";
        public static final String Task = "task";
        public static final String System = "system";
        public static final String Recurring = "recurring";


        /**
         * Maintains links between Projects and Tasks
         */

        public static final String ProjectTask = "project_task";


        public static final String Gateway = "gateway";
        public static final String InvoiceGateway = "invoice_gateway";
        public static final String Autobill = "autobill";
        /**
         * 'clientReport' equals the literal that the ClientReport entity passes as its table name,
         * while ClientReport.CONTENT_URI uses the different segment 'client_report'.
         */
        public static final String ClientReport = "clientReport";
        public static final String Link = "link";
        public static final String Credit = "credit";
        public static final String Category = "category";
        public static final String Receipt = "receipt";
        public static final String Activity = "activity";
        public static final String Payment = "payment";
        public static final String Line = "line";

        public static final String Staff = "staff";
        public static final String StaffProject = "staff_project";
        public static final String InvoiceContact = "invoice_contact";
        public static final String EstimateContact = "estimate_contact";


        public static final String Contractor = "contractor";
        public static final String ContractorProject = "contractor_project";

        public static final String SyncError = "sync_error";

        public static final String DefaultTerms = "default_terms";
    }

    /**
     * Our content provider URI base
     */
    public static final Uri BASE_URI = Uri.parse("content://com.evvivel.android.provider.EvvivelProvider");



    /**
     * Used by EntityDescription.getColumnNames when a column constant cannot be read;
     * getColumnDataTypes logs through the one-argument form without it.
     */
    private static final String logTag = FreshLog.tagFor(EvvivelContract.class);

    /**
     * True only when the parameter is exactly 'true': a missing parameter gives null and so false,
     * and 'TRUE' or '1' also give false. Android's getQueryParameter decodes the value and, if the
     * key repeats, returns the first occurrence.
     */
    public static boolean includesRelatedServerIds(Uri uri) {
        String param = uri.getQueryParameter("include_related_server_ids");
        return "true".equals(param);
    }


    /**
     * Follows the same exact-match rule as includesRelatedServerIds, for the include_relationships
     * parameter that withIncludeRelationships writes.
     */
    public static boolean includesRelationships(Uri uri) {
        String param = uri.getQueryParameter("include_relationships");
        return "true".equals(param);
    }

    /**
     * Returns a new Uri and leaves the input unchanged. The parameter is appended, not replaced:
     * for a uri already holding include_relationships=false, the result carries both values, and
     * includesRelationships still reads the first, false.
     */
    public static Uri withIncludeRelationships(Uri uri) {
        return uri.buildUpon().appendQueryParameter("include_relationships", "true").build();
    }


    /**
     * Maps each interface the class directly implements to its types interface, keeping
     * implements-clause order so that element i lines up with element i of getColumnInterfaces.
     * Passing Expense.class yields ExpenseColumnDataTypes, BaseColumnDataTypes and
     * TrackingColumnDataTypes, in that order. Super-interfaces and interfaces of superclasses are
     * not visited.
     */
    public static Class[] getColumnDataTypes(Class dataTypeInterface) {
        Class[] dataTypes;

        Class[] interfaces = dataTypeInterface.getInterfaces();
        ArrayList<Class> dataTypeList = new ArrayList<Class>();

        for (Class iface : interfaces) {
            Class dataTypeIface = DATA_TYPE_MAP.get(iface);

            // A missing entry is logged and the loop goes on; the null still fills that
            // interface's slot, so positions stay aligned with getInterfaces.
            if (dataTypeIface == null) {
                FreshLog.logError("Could not find column data type interface for " + iface.toString());
            }

            dataTypeList.add(dataTypeIface);
        }

        // Sized exactly to the list, so the result has one element per directly implemented
        // interface, or is empty for a class that implements none.
        dataTypes = dataTypeList.toArray(new Class[dataTypeList.size()]);

        return dataTypes;
    }

    /**
     * Returns only the directly implemented interfaces, in implements-clause order, and is meant
     * to be read by index alongside getColumnDataTypes on the same class.
     */
    public static Class[] getColumnInterfaces(Class entityType) {
        return entityType.getInterfaces();
    }


    /**
     * Private, so the contract is never instantiated; everything in it is used statically.
     */
    private EvvivelContract() {
    }

    /**
     * Columns are the twenty ExpenseColumns, _id and the eight tracking columns. The default sort,
     * vendor ASC, compares vendor names as text.
     */
    public static class Expense implements ExpenseColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by vendor
         */
        public static final String DEFAULT_SORT = VENDOR + " ASC";

        /**
         * BASE_URI with the table name appended as one path segment; EntityDescription copies this
         * value, and getItemUri builds item URIs on top of it.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Expense).build();

        /**
         * A compile-time constant, like CONTENT_ITEM_TYPE, so it is set before any static
         * initializer of this class runs and EntityDescription can read it regardless of where it
         * is declared.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.expense";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.expense";

        /**
         * Must stay below CONTENT_URI: EntityDescription reads CONTENT_URI by reflection while
         * this class is still being initialized, and a field not yet assigned would be read as
         * null. The same order holds in every entity class below.
         */
        public static final EntityDescription ENTITY = new EntityDescription(Tables.Expense, Expense.class);


    }

    /**
     * Twelve columns: CategoryColumns, _id and tracking. Sorting by name puts categories in
     * alphabetical order, regardless of PARENT_ID.
     */
    public static class Category implements CategoryColumns, BaseColumns, TrackingColumns {


        /**
         * Default sort ascending by name
         */
        public static final String DEFAULT_SORT = NAME + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Category).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.category";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.category";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Category, Category.class);


    }

    /**
     * Eleven columns; sorting by EXPENSE_ID puts receipts of the same expense next to each other.
     */
    public static class Receipt implements ReceiptColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by expense id
         */
        public static final String DEFAULT_SORT = EXPENSE_ID + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Receipt).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.receipt";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.receipt";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Receipt, Receipt.class);


    }

    /**
     * Fifteen columns with tracking; sorted by tax name.
     */
    public static class Tax implements TaxColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by name
         */
        public static final String DEFAULT_SORT = NAME + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Tax).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.tax";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.tax";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Tax, Tax.class);


    }

    /**
     * Nineteen columns: ten ItemColumns, _id and eight tracking columns; sorted by item name.
     */
    public static class Item implements ItemColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by name
         */
        public static final String DEFAULT_SORT = NAME + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Item).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.item";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.item";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Item, Item.class);

    }

    /**
     * Sorted by LAST_NAME only, so contacts sharing a last name have no defined order among
     * themselves.
     */
    public static class Contact implements ContactColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by last name
         */
        public static final String DEFAULT_SORT = LAST_NAME + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Contact).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.contact";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.contact";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Contact, Contact.class);


    }

    /**
     * The default sort upper-cases organization before comparing, so 'acme' and 'Acme' fall
     * together. COLLATE UNICODE then uses Android SQLite's UNICODE collation instead of byte
     * order, and asc is written in lower case, which SQL accepts.
     */
    public static class Client implements ClientColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by organization
         */
        public static final String DEFAULT_SORT = "UPPER(" + ORGANIZATION + ") COLLATE UNICODE asc";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Client).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.client";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.client";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Client, Client.class);


    }

    /**
     * Sorted by CLIENT_VIEW, a TEXT column, so the order is alphabetical.
     */
    public static class Link implements LinkColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by client view
         */
        public static final String DEFAULT_SORT = CLIENT_VIEW + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Link).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.link";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.link";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Link, Link.class);


    }

    /**
     * Sorted by CURRENCY_VALUE, a TEXT column, so '100' comes before '25'.
     */
    public static class Credit implements CreditColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by Currency Value
         */
        public static final String DEFAULT_SORT = CURRENCY_VALUE + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Credit).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.credit";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.credit";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Credit, Credit.class);


    }

    /**
     * No TrackingColumns, so the column list is just code and _id.
     */
    public static class Currency implements CurrencyColumns, BaseColumns {

        /**
         * Default sort ascending by code
         */
        public static final String DEFAULT_SORT = CODE + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Currency).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.currency";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.currency";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Currency, Currency.class);


    }

    /**
     * No tracking columns. The URI path segment is the literal 'client_report' while the table
     * name given to EntityDescription is 'clientReport', so getTable and getContentUri disagree in
     * naming for this entity only.
     */
    public static class ClientReport implements ClientReportColumns, BaseColumns {

        /**
         * Default sort ascending by client id
         */
        public static final String DEFAULT_SORT = CLIENT_ID + " ASC";

        /**
         * Written as a literal rather than from Tables, unlike the other entities, so changing
         * Tables.ClientReport does not move this URI.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("client_report").build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.client_report";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.client_report";

        /**
         * Same string as Tables.ClientReport, though written as a literal.
         */
        public static final EntityDescription ENTITY = new EntityDescription("clientReport", ClientReport.class);


    }

    /**
     * Three columns, code, name and _id, sorted by name.
     */
    public static class Language implements LanguageColumns, BaseColumns {

        /**
         * Default sort ascending by name
         */
        public static final String DEFAULT_SORT = NAME + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Language).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.language";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.language";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Language, Language.class);


    }

    /**
     * Four columns, name, autobill_capable, user_id and _id, sorted by name, with no tracking
     * columns.
     */
    public static class Gateway implements GatewayColumns, BaseColumns {

        /**
         * Default sort ascending by name
         */
        public static final String DEFAULT_SORT = NAME + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Gateway).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.gateway";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.gateway";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Gateway, Gateway.class);


    }

    /**
     * Fifteen columns with tracking; sorted by task name.
     */
    public static class Task implements TaskColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by name
         */
        public static final String DEFAULT_SORT = NAME + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Task).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.task";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.task";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Task, Task.class);

    }

    /**
     * Twenty-two columns with tracking; sorted by project name.
     */
    public static class Project implements ProjectColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by name
         */
        public static final String DEFAULT_SORT = NAME + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Project).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.project";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.project";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Project, Project.class);
    }


    /**
     * Fifteen columns with tracking; sorted by contractor name.
     */
    public static class Contractor implements ContractorColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by name
         */
        public static final String DEFAULT_SORT = NAME + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Contractor).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.contractor";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.contractor";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Contractor, Contractor.class);

    }


    /**
     * The default sort puts the latest date first and breaks ties by the higher TIME_ENTRY_ID.
     * Rows (date 200, id 3), (date 200, id 8) and (date 100, id 9) come out as ids 8, 3, 9.
     */
    public static class TimeEntry implements TimeEntryColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort descending by date, then by time entry id
         */
        public static final String DEFAULT_SORT = DATE + " DESC" + ", "
                + TIME_ENTRY_ID + " DESC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.TimeEntry).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.time_entry";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.time_entry";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.TimeEntry, TimeEntry.class);


    }

    /**
     * Three columns, time_entry_id, line_id and _id, with no tracking, sorted by TIME_ENTRY_ID.
     */
    public static class TimeEntryLine implements TimeEntryLineColumns, BaseColumns {

        /**
         * Default sort ascending by time entry id
         */
        public static final String DEFAULT_SORT = TIME_ENTRY_ID + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.TimeEntryLine).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.time_entry_line";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.time_entry_line";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.TimeEntryLine, TimeEntryLine.class);


    }

    /**
     * Sorted by CLIENT_ID only, so invoices are grouped by client with no defined order inside a
     * group.
     */
    public static class Invoice implements InvoiceColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by client id
         */
        public static final String DEFAULT_SORT = CLIENT_ID + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Invoice).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.invoice";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.invoice";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Invoice, Invoice.class);

    }

    /**
     * No tracking columns; rows are ordered by CURRENCY_CODE as text.
     */
    public static class InvoiceReport implements InvoiceReportColumns, BaseColumns {

        /**
         * Default sort ascending by currency code
         */
        public static final String DEFAULT_SORT = CURRENCY_CODE + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.InvoiceReport).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.invoice_report";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.invoice_report";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.InvoiceReport, InvoiceReport.class);


    }

    /**
     * No tracking columns; sorted by INVOICE_ID, so the gateways of an invoice come out together.
     */
    public static class InvoiceGateway implements InvoiceGatewayColumns, BaseColumns {

        /**
         * Default sort ascending by invoice id
         */
        public static final String DEFAULT_SORT = INVOICE_ID + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.InvoiceGateway).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.invoice_gateway";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.invoice_gateway";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.InvoiceGateway, InvoiceGateway.class);

    }

    /**
     * Tracked like the documents it belongs to; sorted by line NAME, not by invoice, estimate or
     * expense.
     */
    public static class Line implements LineColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by name
         */
        public static final String DEFAULT_SORT = NAME + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Line).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.line";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.line";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Line, Line.class);

    }

    /**
     * Sorted by DATE, an INTEGER column, earliest first.
     */
    public static class Estimate implements EstimateColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by date
         */
        public static final String DEFAULT_SORT = DATE + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Estimate).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.estimate";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.estimate";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Estimate, Estimate.class);


    }

    /**
     * A tracked link entity; sorted by PROJECT_ID, so the tasks of one project come out together.
     */
    public static class ProjectTask implements ProjectTaskColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by project id
         */
        public static final String DEFAULT_SORT = PROJECT_ID + " ASC";


        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.ProjectTask).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.project_task";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.project_task";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.ProjectTask, ProjectTask.class);

    }

    /**
     * Sorted by LAST_NAME; staff sharing a last name have no defined order among themselves.
     */
    public static class Staff implements StaffColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by last name
         */
        public static final String DEFAULT_SORT = LAST_NAME + " ASC";


        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Staff).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.staff";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.staff";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Staff, Staff.class);

    }


    /**
     * A tracked link entity, grouped by PROJECT_ID.
     */
    public static class StaffProject implements StaffProjectColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by project id
         */
        public static final String DEFAULT_SORT = PROJECT_ID + " ASC";


        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.StaffProject).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.staff_project";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.staff_project";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.StaffProject, StaffProject.class);

    }

    /**
     * A tracked link entity, grouped by PROJECT_ID.
     */
    public static class ContractorProject implements ContractorProjectColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by project id
         */
        public static final String DEFAULT_SORT = PROJECT_ID + " ASC";


        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.ContractorProject).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.contractor_project";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.contractor_project";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.ContractorProject, ContractorProject.class);

    }


    /**
     * A tracked link entity, grouped by CLIENT_ID rather than by invoice.
     */
    public static class InvoiceContact implements InvoiceContactColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by client id
         */
        public static final String DEFAULT_SORT = CLIENT_ID + " ASC";


        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.InvoiceContact).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.invoice_contact";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.invoice_contact";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.InvoiceContact, InvoiceContact.class);

    }

    /**
     * A tracked link entity, grouped by CLIENT_ID rather than by estimate.
     */
    public static class EstimateContact implements EstimateContactColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by client id
         */
        public static final String DEFAULT_SORT = CLIENT_ID + " ASC";


        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.EstimateContact).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.estimate_contact";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.estimate_contact";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.EstimateContact, EstimateContact.class);

    }


    /**
     * Sorted by CLIENT_ID, grouping the payments of each client.
     */
    public static class Payment implements PaymentColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by client
         */
        public static final String DEFAULT_SORT = CLIENT_ID + " ASC";


        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Payment).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.payment";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.payment";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Payment, Payment.class);

    }


    /**
     * Sorted by CLIENT_ID, grouping the recurring rows of each client.
     */
    public static class Recurring implements RecurringColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by client
         */
        public static final String DEFAULT_SORT = CLIENT_ID + " ASC";


        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Recurring).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.recurring";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.recurring";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Recurring, Recurring.class);

    }

    /**
     * No tracking columns; sorted by gateway name.
     */
    public static class Autobill implements AutobillColumns, BaseColumns {

        /**
         * Default sort ascending by gateway name
         */
        public static final String DEFAULT_SORT = GATEWAY_NAME + " ASC";


        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Autobill).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.autobill";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.autobill";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Autobill, Autobill.class);

    }


    /*Server error messages*/
    public static class SyncError implements SyncErrorColumns, BaseColumns {

        /**
         * Default sort ascending by sync_date  asc
         */
        public static final String DEFAULT_SORT = SYNC_DATE + " ASC";
        /**
         * The table has no tracking columns, so sync state is never recorded on error rows
         * themselves.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.SyncError).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.sync_error";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.sync_error";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.SyncError, SyncError.class);

    }


    /**
     * Carries tracking columns, unlike SyncError; sorted by TYPE.
     */
    public static class DefaultTerms implements DefaultTermsColumns, BaseColumns, TrackingColumns {

        /**
         * Default sort ascending by type  asc
         */
        public static final String DEFAULT_SORT = TYPE + " ASC";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.DefaultTerms).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.default_terms";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.default_terms";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.DefaultTerms, DefaultTerms.class);

    }


    /**
     * The one entity class with no DEFAULT_SORT field; construction still works because
     * EntityDescription reads only the URI and the two MIME type fields.
     */
    public static class System implements SystemColumns, BaseColumns, TrackingColumns {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.System).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.system";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.system";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.System, System.class);

    }


    /**
     * Three columns, date, details and _id, without tracking; sorted by DATE, earliest first.
     */
    public static class Activity implements ActivityColumns, BaseColumns {

        /**
         * Default sort ascending by date
         */
        public static final String DEFAULT_SORT = DATE + " ASC";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.Activity).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir.activity";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item.activity";

        public static final EntityDescription ENTITY = new EntityDescription(Tables.Activity, Activity.class);

    }




    /**
     * Describes an entity from the database. This is not the same as a server entity.
     */

    public static class EntityDescription {

        /**
         * Names of the static fields that every defining class must declare itself; getFieldValue
         * finds them with getDeclaredField, which ignores inherited fields.
         */
        private static final String CONTENT_URI_FIELD = "CONTENT_URI";
        private static final String CONTENT_TYPE_FIELD = "CONTENT_TYPE";
        private static final String CONTENT_ITEM_TYPE_FIELD = "CONTENT_ITEM_TYPE";

        private final String mTable;
        /**
         * Built once per entity; getColumns hands out this same array, so a caller that writes
         * into it changes it for every later caller.
         */
        private final String[] mColumns;
        private final String mContentType;
        private final String mContentItemType;
        private final Uri mContentUri;


        /**
         * mTable is set first because getFieldValue and getColumnNames put it into their error
         * messages. A missing URI or MIME type field throws RuntimeException; inside an entity's
         * static initializer this surfaces as ExceptionInInitializerError, and the entity class is
         * then unusable.
         */
        public EntityDescription(String table, Class definingClass) {
            this.mTable = table;
            this.mContentUri = (Uri) getFieldValue(CONTENT_URI_FIELD, definingClass);
            this.mContentType = (String) getFieldValue(CONTENT_TYPE_FIELD, definingClass);
            this.mContentItemType = (String) getFieldValue(CONTENT_ITEM_TYPE_FIELD, definingClass);
            this.mColumns = getColumnNames(definingClass);
        }


        /**
         * Get the column names by reflecting over all the defining class
         * interfaces
         *
         * @param definingClass
         * @return String[] names of columns
         */
        private String[] getColumnNames(Class definingClass) {
            // Only directly implemented interfaces, in implements-clause order, so column groups
            // follow that order: for Expense, the ExpenseColumns names, then _id, then the
            // tracking names.
            Class[] interfaces = definingClass.getInterfaces();
            List<String> names = new ArrayList<String>();

            for (Class iface : interfaces) {
                // getDeclaredFields makes no promise about order, so callers should find a column
                // by name, not by its position within a group.
                Field[] fields = iface.getDeclaredFields();
                for (Field field : fields) {
                    try {
                        // The instance argument is ignored for static fields, so passing the
                        // interface works. The cast expects every constant to be a String;
                        // anything else would throw an uncaught ClassCastException. A name
                        // declared in two interfaces would be added twice, though no entity shown
                        // combines overlapping interfaces.
                        names.add((String) field.get(iface));
                    } catch (IllegalAccessException e) {
                        // A field that cannot be read is logged and skipped, so the list can be
                        // shorter than the declared constants; interface constants are implicitly
                        // public, so the shown interfaces do not reach this branch.
                        FreshLog.logError(logTag, "Could not get column name for table " + mTable, e);
                    }
                }
            }

            // Returns an empty array for a class that implements no interfaces.
            return names.toArray(new String[names.size()]);
        }

        /**
         * Certain metadata pulled as final fields from defining class.
         *
         * @param name
         * @param definingClass
         * @return value of the final field
         */
        private Object getFieldValue(String name, Class definingClass) {
            // Failures here are rethrown rather than logged, so a missing URI or MIME type stops
            // construction instead of leaving a null field behind.
            Object value;
            try {
                Field field = definingClass.getDeclaredField(name);
                // definingClass is passed as the instance but ignored, since the fields are
                // static; a field declared and not yet assigned in the running static initializer
                // reads as null.
                value = field.get(definingClass);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(name + " is not defined for " + mTable, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(name + " could not be accessed for " + mTable, e);
            }
            return value;
        }


        public String[] getColumns() {
            return mColumns;
        }


        public String getContentItemType() {
            return mContentItemType;
        }


        public String getContentType() {
            return mContentType;
        }


        public Uri getContentUri() {
            return mContentUri;
        }

        /**
         * appendPath encodes its segment: getItemUri("42") on Expense yields the expense URI plus
         * /42, while an id such as "a/b" becomes the single segment a%2Fb rather than two.
         */
        public Uri getItemUri(String itemId) {
            return getContentUri().buildUpon().appendPath(itemId).build();
        }


        /**
         * Returns the name given to the constructor, which for ClientReport differs from the URI
         * path segment.
         */
        public String getTable() {
            return mTable;
        }


    }

}
