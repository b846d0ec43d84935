/*
 * Creates and upgrades the app's SQLite database. onCreate runs every table statement from
 * SqlSchemas, adds one index, then seeds categories, an owner staff row, three tasks and three
 * default terms. onUpgrade walks the migrations array one version at a time, and the version the
 * helper opens with is derived from that array's length. The category and task arrays are public
 * static, so other code can read the same seed data.
 */
package com.evvivel.android.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evvivel.android.model.DefaultTerm;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.SqlSchemas;

import java.util.HashMap;

/**
 * Opens "evvivel.db". A fresh install gets the full schema from onCreate; an existing file is
 * stepped forward by the migrations below.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Tag for the per-step warning that onUpgrade logs.
     */
    private static final String logTag = FreshLog.tagFor(DatabaseHelper.class);

    /**
     * Order is significant: the entry at index i moves a database from version i+1 to i+2, because
     * onUpgrade indexes with oldVer - 1. New migrations must be appended, since reordering or
     * removing one changes which step runs for an existing file.
     */
    private static final DatabaseMigration[] migrations = new DatabaseMigration[]{
            new ExpenseUpdatedColumnMigration(),
            new ExpenseProjectIdMigration(),
            new SystemPublicIdentifierMigration(),
    };

    // the next version number greater than all existing migrations
    private final static int DATABASE_VERSION = migrations.length + 1;

    // Hierarchical category IDs of default accounting categories
    public static final String[][] categories = {
            {"11", "Other Expenses", null},
            {"12", "Reference Materials", "11"},
            {"13", "Business Insurance", "11"},
            {"14", "Bank Fees", "11"},
            {"15", "Interest - Mortgage", "11"},
            {"16", "Interest - Other", "11"},
            {"17", "Repairs & Maintenance", "11"},
            {"18", "Taxes & Licenses", "11"},
            {"19", "Wages", "11"},
            {"20", "Depreciation", "11"},
            {"21", "Subscriptions/Dues/Memberships", "11"},
            {"22", "Commissions", "11"},
            {"23", "Online Services", "11"},
            {"24", "Advertising", null},
            {"25", "Car & Truck Expenses", null},
            {"26", "Mileage", "25"},
            {"27", "Gas", "25"},
            {"28", "Repairs", "25"},
            {"29", "Vehicle Insurance", "25"},
            {"30", "Vehicle Licensing", "25"},
            {"31", "Contractors", null},
            {"32", "Education and Training", null},
            {"33", "Employee Benefits", null},
            {"34", "Health Insurance", "33"},
            {"35", "Life Insurance", "33"},
            {"36", "Accident Insurance", "33"},
            {"37", "Professional Services", null},
            {"38", "Legal Fees", "37"},
            {"39", "Accounting", "37"},
            {"41", "Meals & Entertainment", null},
            {"42", "Restaurants/Dining", "41"},
            {"43", "Entertainment", "41"},
            {"44", "Office Expenses & Postage", null},
            {"45", "Office Supplies", "44"},
            {"46", "Software", "44"},
            {"47", "Hardware", "44"},
            {"48", "Shipping & Couriers", "44"},
            {"49", "Postage", "44"},
            {"50", "Packaging", "44"},
            {"51", "Stationery", "44"},
            {"52", "Printing", "44"},
            {"53", "Personal", null},
            {"54", "Rent or Lease", null},
            {"55", "Vehicles", "54"},
            {"56", "Machinery", "54"},
            {"57", "Equipment", "54"},
            {"58", "Office Space", "54"},
            {"59", "Supplies", null},
            {"60", "Travel", null},
            {"61", "Hotel/Lodging/Accommodation", "60"},
            {"62", "Airfare", "60"},
            {"63", "Taxi & Parking", "60"},
            {"64", "Utilities", null},
            {"65", "Gas & Electrical", "64"},
            {"66", "Phone", "64"},
    };

    /**
     * A task's array position plus one becomes its task_id: General 1, Meetings 2, Research 3.
     */
    public static final String[] defaultTaskNames = {"General", "Meetings", "Research"};

    public DatabaseHelper(Context context) {
        super(context, "evvivel.db", null, DATABASE_VERSION);
    }

    /**
     * The parent_id stored for a child is the parent's SQLite row id returned by insert, not the
     * parent's category_id. For example, "12" gets the row id recorded when "11" was inserted.
     */
    private void insertCategories(SQLiteDatabase db) {
        HashMap<String, Long> categoryRowids = new HashMap<String, Long>();
        for (int i = 0; i < categories.length; ++i) {
            String categoryId = categories[i][0];
            String categoryName = categories[i][1];
            String parentCategoryId = categories[i][2];
            ContentValues values = new ContentValues();
            values.put("category_id", Integer.parseInt(categoryId));
            values.put("name", categoryName);
            if (parentCategoryId == null) {
                // this entry doesn't have a parent; cache the row id for later
                long newRowId = db.insert("category", null, values);
                // Only top-level rows are cached, so a child whose parent is itself a child would
                // find no entry here.
                categoryRowids.put(categoryId, newRowId);
            } else {
                // this entry has a parent; look up its row id
                Long catParentRowId = categoryRowids.get(parentCategoryId);
                values.put("parent_id", catParentRowId);
                db.insert("category", null, values);
            }
        }
    }

    /**
     * Seeds billable tasks at a zero rate, with ids starting at 1.
     */
    private void insertDefaultTasks(SQLiteDatabase db) {
        for (int i = 0; i < defaultTaskNames.length; i++) {
            String name = defaultTaskNames[i];
            ContentValues cv = new ContentValues();
            cv.put("task_id", i + 1);
            cv.put("name", name);
            cv.put("billable", 1);
            // The rate is stored as the text "0.00" rather than a number.
            cv.put("rate", "0.00");
            db.insert("task", null, cv);
        }
    }

    /**
     * Reuses one ContentValues for three rows, clearing it before each new row. Invoice terms get
     * "Due upon receipt"; estimate and credit terms get an empty message.
     */
    private void insertDefaultTerms(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();

        // insert default invoice terms
        cv.put("type", DefaultTerm.TermType.INVOICE.toString());
        cv.put("message", "Due upon receipt");
        db.insert("default_terms", null, cv);

        // insert default estimate terms
        cv.clear();
        cv.put("type", DefaultTerm.TermType.ESTIMATE.toString());
        cv.put("message", "");
        db.insert("default_terms", null, cv);

        // insert default credit terms
        cv.clear();
        cv.put("type", DefaultTerm.TermType.CREDIT.toString());
        cv.put("message", "");
        db.insert("default_terms", null, cv);
    }

    private void createIndexes(SQLiteDatabase db) {
        // The NOCASE collation lets queries on organization that use the same collation find and
        // order names regardless of letter case.
        db.execSQL("CREATE INDEX client_organization_idx on client(organization COLLATE NOCASE);");
    }

    private void insertDefaultStaff(SQLiteDatabase db) {
        // insert a stub staff member for the owner
        ContentValues values = new ContentValues();
        // The owner row has the fixed id 1 and empty strings rather than nulls for its names.
        values.put("staff_id", 1);
        values.put("first_name", "");
        values.put("last_name", "");
        db.insert("staff", null, values);
    }

    /**
     * Called only from onCreate, which SQLiteOpenHelper runs inside one transaction, so a failure
     * here also rolls back the tables.
     */
    private void seedDatabase(SQLiteDatabase db) {
        insertCategories(db);
        insertDefaultStaff(db);
        insertDefaultTasks(db);
        insertDefaultTerms(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database starts at DATABASE_VERSION and never runs onUpgrade. Every column a
        // migration adds must therefore also be present in these statements.
        db.execSQL(SqlSchemas.TableNames.activityTable);
        db.execSQL(SqlSchemas.TableNames.systemTable);
        db.execSQL(SqlSchemas.TableNames.categoryTable);
        db.execSQL(SqlSchemas.TableNames.expenseTable);
        db.execSQL(SqlSchemas.TableNames.receiptTable);
        db.execSQL(SqlSchemas.TableNames.taxTable);
        db.execSQL(SqlSchemas.TableNames.itemTable);
        db.execSQL(SqlSchemas.TableNames.contactTable);
        db.execSQL(SqlSchemas.TableNames.clientTable);
        db.execSQL(SqlSchemas.TableNames.linkTable);
        db.execSQL(SqlSchemas.TableNames.creditTable);
        db.execSQL(SqlSchemas.TableNames.currencyTable);
        db.execSQL(SqlSchemas.TableNames.clientReportTable);
        db.execSQL(SqlSchemas.TableNames.languageTable);
        db.execSQL(SqlSchemas.TableNames.gatewayTable);
        db.execSQL(SqlSchemas.TableNames.projectTable);
        db.execSQL(SqlSchemas.TableNames.contractorTable);
        db.execSQL(SqlSchemas.TableNames.timeEntryTable);
        db.execSQL(SqlSchemas.TableNames.timeEntryLineTable);
        db.execSQL(SqlSchemas.TableNames.invoiceTable);
        db.execSQL(SqlSchemas.TableNames.taskTable);
        db.execSQL(SqlSchemas.TableNames.invoiceReportTable);
        db.execSQL(SqlSchemas.TableNames.invoiceGatewayTable);
        db.execSQL(SqlSchemas.TableNames.lineTable);
        db.execSQL(SqlSchemas.TableNames.estimateTable);
        db.execSQL(SqlSchemas.TableNames.projectTaskTable);
        db.execSQL(SqlSchemas.TableNames.staffTable);
        db.execSQL(SqlSchemas.TableNames.staffProjectTable);
        db.execSQL(SqlSchemas.TableNames.contractorProjectTable);
        db.execSQL(SqlSchemas.TableNames.invoiceContactTable);
        db.execSQL(SqlSchemas.TableNames.estimateContactTable);
        db.execSQL(SqlSchemas.TableNames.paymentTable);
        db.execSQL(SqlSchemas.TableNames.recurringTable);
        db.execSQL(SqlSchemas.TableNames.autobillTable);
        db.execSQL(SqlSchemas.TableNames.syncErrorTable);
        db.execSQL(SqlSchemas.TableNames.defaultTermsTable);

        // Runs after the tables exist: the index needs the client table, and the seed rows go into
        // category, staff, task and default_terms.
        createIndexes(db);
        seedDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // run all migrations up to the current version
        while (oldVer < newVer) {
            Log.w(logTag, "Patching database from version " + oldVer + " to " + newVer);
            // For example, oldVer 2 and newVer 4 run migrations[1], then migrations[2], logging
            // the same full range at each step.
            migrations[oldVer - 1].migrate(db);
            oldVer += 1;
        }
    }

    public static void deleteDatabase(Context context) {
        // Removes the file by the same name the constructor opens, so the next open goes through
        // onCreate and reseeds.
        context.deleteDatabase("evvivel.db");
    }

    /**
     * Each entry in migrations implements this. migrate gets the open database and must move it
     * exactly one version forward.
     */
    interface DatabaseMigration {
        public void migrate(SQLiteDatabase db);
    }
}
