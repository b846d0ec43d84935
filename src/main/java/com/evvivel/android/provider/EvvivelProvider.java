package com.evvivel.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evvivel.android.provider.EvvivelContract.EntityDescription;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.QueryBuilder;
import com.evvivel.android.util.SyncRequester;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Content provider for the EvvivelContract database.
 */
public class EvvivelProvider extends ContentProvider {
    private static final String logTag = FreshLog.tagFor(EvvivelProvider.class);

    /**
     * Every pattern in the static block is registered under this authority, so a URI with any
     * other authority gets NO_MATCH (-1), which getEntityDescription rejects by throwing.
     */
    private static final String AUTHORITY = "com.evvivel.android.provider.EvvivelProvider";

    // Block size of the uri type identifiers
    private static final int BLOCK_SIZE = 10;

    // Uri type identifiers for the canonical resources.
    private static final int ACTIVITY_LIST = BLOCK_SIZE * 10;
    /**
     * Each entity gets a distinct multiple of BLOCK_SIZE for its list code and that plus 1 for its
     * item code, for example 10 * 10 + 1 = 101 here. isItemUri relies only on the remainder 1
     * modulo BLOCK_SIZE, so any new pair must keep this shape.
     */
    private static final int ACTIVITY_ID = BLOCK_SIZE * 10 + 1;
    private static final int AUTOBILL_LIST = BLOCK_SIZE * 20;
    private static final int AUTOBILL_ID = BLOCK_SIZE * 20 + 1;
    private static final int CATEGORY_LIST = BLOCK_SIZE * 30;
    private static final int CATEGORY_ID = BLOCK_SIZE * 30 + 1;
    private static final int CLIENT_LIST = BLOCK_SIZE * 40;
    private static final int CLIENT_ID = BLOCK_SIZE * 40 + 1;
    private static final int CLIENT_REPORT_LIST = BLOCK_SIZE * 50;
    private static final int CLIENT_REPORT_ID = BLOCK_SIZE * 50 + 1;
    private static final int CONTACT_LIST = BLOCK_SIZE * 60;
    private static final int CONTACT_ID = BLOCK_SIZE * 60 + 1;
    private static final int CONTRACTOR_LIST = BLOCK_SIZE * 70;
    private static final int CONTRACTOR_ID = BLOCK_SIZE * 70 + 1;
    private static final int CONTRACTOR_PROJECT_LIST = BLOCK_SIZE * 80;
    private static final int CONTRACTOR_PROJECT_ID = BLOCK_SIZE * 80 + 1;
    private static final int CREDIT_LIST = BLOCK_SIZE * 90;
    private static final int CREDIT_ID = BLOCK_SIZE * 90 + 1;
    private static final int CURRENCY_LIST = BLOCK_SIZE * 100;
    private static final int CURRENCY_ID = BLOCK_SIZE * 100 + 1;
    private static final int ESTIMATE_LIST = BLOCK_SIZE * 110;
    private static final int ESTIMATE_ID = BLOCK_SIZE * 110 + 1;
    private static final int ESTIMATE_CONTACT_LIST = BLOCK_SIZE * 120;
    private static final int ESTIMATE_CONTACT_ID = BLOCK_SIZE * 120 + 1;
    private static final int EXPENSE_LIST = BLOCK_SIZE * 130;
    private static final int EXPENSE_ID = BLOCK_SIZE * 130 + 1;
    private static final int GATEWAY_LIST = BLOCK_SIZE * 140;
    private static final int GATEWAY_ID = BLOCK_SIZE * 140 + 1;
    private static final int INVOICE_LIST = BLOCK_SIZE * 150;
    private static final int INVOICE_ID = BLOCK_SIZE * 150 + 1;
    /**
     * The multiplier 155 still gives a multiple of ten (1550) and 1551, so the item test holds.
     * Codes only need to be unique, not ordered, as the 340 block below shows.
     */
    private static final int INVOICE_REPORT_LIST = BLOCK_SIZE * 155;
    private static final int INVOICE_REPORT_ID = BLOCK_SIZE * 155 + 1;
    private static final int INVOICE_GATEWAY_LIST = BLOCK_SIZE * 340;
    private static final int INVOICE_GATEWAY_ID = BLOCK_SIZE * 340 + 1;
    private static final int INVOICE_CONTACT_LIST = BLOCK_SIZE * 160;
    private static final int INVOICE_CONTACT_ID = BLOCK_SIZE * 160 + 1;
    private static final int ITEM_LIST = BLOCK_SIZE * 170;
    private static final int ITEM_ID = BLOCK_SIZE * 170 + 1;
    private static final int LANGUAGE_LIST = BLOCK_SIZE * 190;
    private static final int LANGUAGE_ID = BLOCK_SIZE * 190 + 1;
    private static final int LINE_LIST = BLOCK_SIZE * 200;
    private static final int LINE_ID = BLOCK_SIZE * 200 + 1;
    private static final int LINK_LIST = BLOCK_SIZE * 210;
    private static final int LINK_ID = BLOCK_SIZE * 210 + 1;
    private static final int PAYMENT_LIST = BLOCK_SIZE * 220;
    private static final int PAYMENT_ID = BLOCK_SIZE * 220 + 1;
    private static final int PROJECT_LIST = BLOCK_SIZE * 230;
    private static final int PROJECT_ID = BLOCK_SIZE * 230 + 1;
    private static final int PROJECT_TASK_LIST = BLOCK_SIZE * 240;
    private static final int PROJECT_TASK_ID = BLOCK_SIZE * 240 + 1;
    private static final int RECEIPT_LIST = BLOCK_SIZE * 250;
    private static final int RECEIPT_ID = BLOCK_SIZE * 250 + 1;
    private static final int RECURRING_LIST = BLOCK_SIZE * 260;
    private static final int RECURRING_ID = BLOCK_SIZE * 260 + 1;
    private static final int STAFF_LIST = BLOCK_SIZE * 270;
    private static final int STAFF_ID = BLOCK_SIZE * 270 + 1;
    private static final int STAFF_PROJECT_LIST = BLOCK_SIZE * 280;
    private static final int STAFF_PROJECT_ID = BLOCK_SIZE * 280 + 1;
    private static final int SYSTEM_LIST = BLOCK_SIZE * 290;
    private static final int SYSTEM_ID = BLOCK_SIZE * 290 + 1;
    private static final int TASK_LIST = BLOCK_SIZE * 300;
    private static final int TASK_ID = BLOCK_SIZE * 300 + 1;
    private static final int TAX_LIST = BLOCK_SIZE * 310;
    private static final int TAX_ID = BLOCK_SIZE * 310 + 1;
    private static final int TIME_ENTRY_LIST = BLOCK_SIZE * 320;
    private static final int TIME_ENTRY_ID = BLOCK_SIZE * 320 + 1;
    private static final int SYNC_ERROR_LIST = BLOCK_SIZE * 330;
    private static final int SYNC_ERROR_ID = BLOCK_SIZE * 330 + 1;
    private static final int TIME_ENTRY_LINE_LIST = BLOCK_SIZE * 350;
    private static final int TIME_ENTRY_LINE_ID = BLOCK_SIZE * 350 + 1;
    private static final int DEFAULT_TERMS_LIST = BLOCK_SIZE * 360;
    private static final int DEFAULT_TERMS_ID = BLOCK_SIZE * 360 + 1;

    /**
     * Static and shared by every provider instance; it is filled once by the static block and
     * returns NO_MATCH (-1) for any unregistered path.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Replaced by deleteDatabase. Every method asks it for a database on each call instead of
     * keeping a SQLiteDatabase field, so calls made after a reset use the new helper.
     */
    private DatabaseHelper dbHelper;

    static {
        // "*" matches exactly one path segment of any text, so "activity/abc" also gives
        // ACTIVITY_ID and that segment becomes the _id argument unchanged. A deeper path such as
        // "activity/1/x" matches nothing.
        uriMatcher.addURI(AUTHORITY, "activity", ACTIVITY_LIST);
        uriMatcher.addURI(AUTHORITY, "activity/*", ACTIVITY_ID);
        uriMatcher.addURI(AUTHORITY, "autobill", AUTOBILL_LIST);
        uriMatcher.addURI(AUTHORITY, "autobill/*", AUTOBILL_ID);
        uriMatcher.addURI(AUTHORITY, "category", CATEGORY_LIST);
        uriMatcher.addURI(AUTHORITY, "category/*", CATEGORY_ID);
        uriMatcher.addURI(AUTHORITY, "client", CLIENT_LIST);
        uriMatcher.addURI(AUTHORITY, "client/*", CLIENT_ID);
        uriMatcher.addURI(AUTHORITY, "client_report", CLIENT_REPORT_LIST);
        uriMatcher.addURI(AUTHORITY, "client_report/*", CLIENT_REPORT_ID);
        uriMatcher.addURI(AUTHORITY, "contact", CONTACT_LIST);
        uriMatcher.addURI(AUTHORITY, "contact/*", CONTACT_ID);
        uriMatcher.addURI(AUTHORITY, "contractor", CONTRACTOR_LIST);
        uriMatcher.addURI(AUTHORITY, "contractor/*", CONTRACTOR_ID);
        uriMatcher.addURI(AUTHORITY, "contractor_project", CONTRACTOR_PROJECT_LIST);
        uriMatcher.addURI(AUTHORITY, "contractor_project/*", CONTRACTOR_PROJECT_ID);
        uriMatcher.addURI(AUTHORITY, "credit", CREDIT_LIST);
        uriMatcher.addURI(AUTHORITY, "credit/*", CREDIT_ID);
        uriMatcher.addURI(AUTHORITY, "currency", CURRENCY_LIST);
        uriMatcher.addURI(AUTHORITY, "currency/*", CURRENCY_ID);
        uriMatcher.addURI(AUTHORITY, "estimate", ESTIMATE_LIST);
        uriMatcher.addURI(AUTHORITY, "estimate/*", ESTIMATE_ID);
        uriMatcher.addURI(AUTHORITY, "estimate_contact", ESTIMATE_CONTACT_LIST);
        uriMatcher.addURI(AUTHORITY, "estimate_contact/*", ESTIMATE_CONTACT_ID);
        uriMatcher.addURI(AUTHORITY, "expense", EXPENSE_LIST);
        uriMatcher.addURI(AUTHORITY, "expense/*", EXPENSE_ID);
        uriMatcher.addURI(AUTHORITY, "gateway", GATEWAY_LIST);
        uriMatcher.addURI(AUTHORITY, "gateway/*", GATEWAY_ID);
        uriMatcher.addURI(AUTHORITY, "invoice", INVOICE_LIST);
        uriMatcher.addURI(AUTHORITY, "invoice/*", INVOICE_ID);
        uriMatcher.addURI(AUTHORITY, "invoice_report", INVOICE_REPORT_LIST);
        uriMatcher.addURI(AUTHORITY, "invoice_report/*", INVOICE_REPORT_ID);
        uriMatcher.addURI(AUTHORITY, "invoice_gateway", INVOICE_GATEWAY_LIST);
        uriMatcher.addURI(AUTHORITY, "invoice_gateway/*", INVOICE_GATEWAY_ID);
        uriMatcher.addURI(AUTHORITY, "invoice_contact", INVOICE_CONTACT_LIST);
        uriMatcher.addURI(AUTHORITY, "invoice_contact/*", INVOICE_CONTACT_ID);
        uriMatcher.addURI(AUTHORITY, "item", ITEM_LIST);
        uriMatcher.addURI(AUTHORITY, "item/*", ITEM_ID);
        uriMatcher.addURI(AUTHORITY, "language", LANGUAGE_LIST);
        uriMatcher.addURI(AUTHORITY, "language/*", LANGUAGE_ID);
        uriMatcher.addURI(AUTHORITY, "line", LINE_LIST);
        uriMatcher.addURI(AUTHORITY, "line/*", LINE_ID);
        uriMatcher.addURI(AUTHORITY, "link", LINK_LIST);
        uriMatcher.addURI(AUTHORITY, "link/*", LINK_ID);
        uriMatcher.addURI(AUTHORITY, "payment", PAYMENT_LIST);
        uriMatcher.addURI(AUTHORITY, "payment/*", PAYMENT_ID);
        uriMatcher.addURI(AUTHORITY, "project", PROJECT_LIST);
        uriMatcher.addURI(AUTHORITY, "project/*", PROJECT_ID);
        uriMatcher.addURI(AUTHORITY, "project_task", PROJECT_TASK_LIST);
        uriMatcher.addURI(AUTHORITY, "project_task/*", PROJECT_TASK_ID);
        uriMatcher.addURI(AUTHORITY, "receipt", RECEIPT_LIST);
        uriMatcher.addURI(AUTHORITY, "receipt/*", RECEIPT_ID);
        uriMatcher.addURI(AUTHORITY, "recurring", RECURRING_LIST);
        uriMatcher.addURI(AUTHORITY, "recurring/*", RECURRING_ID);
        uriMatcher.addURI(AUTHORITY, "staff", STAFF_LIST);
        uriMatcher.addURI(AUTHORITY, "staff/*", STAFF_ID);
        uriMatcher.addURI(AUTHORITY, "staff_project", STAFF_PROJECT_LIST);
        uriMatcher.addURI(AUTHORITY, "staff_project/*", STAFF_PROJECT_ID);
        uriMatcher.addURI(AUTHORITY, "system", SYSTEM_LIST);
        uriMatcher.addURI(AUTHORITY, "system/*", SYSTEM_ID);
        uriMatcher.addURI(AUTHORITY, "task", TASK_LIST);
        uriMatcher.addURI(AUTHORITY, "task/*", TASK_ID);
        uriMatcher.addURI(AUTHORITY, "tax", TAX_LIST);
        uriMatcher.addURI(AUTHORITY, "tax/*", TAX_ID);
        uriMatcher.addURI(AUTHORITY, "time_entry", TIME_ENTRY_LIST);
        uriMatcher.addURI(AUTHORITY, "time_entry/*", TIME_ENTRY_ID);
        uriMatcher.addURI(AUTHORITY, "time_entry_line", TIME_ENTRY_LINE_LIST);
        uriMatcher.addURI(AUTHORITY, "time_entry_line/*", TIME_ENTRY_LINE_ID);
        uriMatcher.addURI(AUTHORITY, "sync_error", SYNC_ERROR_LIST);
        uriMatcher.addURI(AUTHORITY, "sync_error/*", SYNC_ERROR_ID);
        uriMatcher.addURI(AUTHORITY, "default_terms", DEFAULT_TERMS_LIST);
        uriMatcher.addURI(AUTHORITY, "default_terms/*", DEFAULT_TERMS_ID);
    }

    /**
     * Only builds the helper; returning true reports that the provider loaded.
     */
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        FreshLog.logDebug(logTag, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");
        // Both flags are read from the URI by EvvivelContract. Either one switches the query to
        // the joined form built by createQueryWithJoins.
        final boolean isEntityWithRelationships = EvvivelContract.includesRelationships(uri);
        final boolean isRelatedServerIdColumnsRequired = EvvivelContract.includesRelatedServerIds(uri);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        QueryBuilder queryBuilder = createQueryWithJoins(uri, isEntityWithRelationships, isRelatedServerIdColumnsRequired);
        // The caller's selection is added after the item id condition that createQueryWithJoins
        // may already have set.
        queryBuilder.where(selection, selectionArgs);
        Cursor cursor = queryBuilder.query(db, projection, sortOrder);

        ContentResolver cr = getContext().getContentResolver();
        // Registers the cursor for changes on this URI; insert, update and delete call
        // notifyChange on the URI they were given, which is what reaches these observers.
        cursor.setNotificationUri(cr, uri);

        return cursor;
    }

    /**
     * Creates a plain query (no joins) for the UriMatcher types given.
     *
     * @param uri The URI for this table, item, or scalar value.
     * @return The already-created client query building block.
     */
    private QueryBuilder createQuery(Uri uri) {
        // Used by update and delete, so writes never join. For an item URI the id condition is the
        // unprefixed "_id = ?".
        return createQueryWithJoins(uri, false, false);
    }

    /**
     * Creates a query, optionally joined with the related entities.
     *
     * @param uri the URI for this table or item
     * @param isEntityWithRelationships should we include joined data
     * @param isRelatedServerIdColumnsRequired should we include only relationship serverIds
     * @return the query building block
     */
    private QueryBuilder createQueryWithJoins(Uri uri, boolean isEntityWithRelationships, boolean isRelatedServerIdColumnsRequired) {
        QueryBuilder queryBuilder = new QueryBuilder();
        // An unknown URI yields NO_MATCH here. The getEntityDescription calls below then throw
        // UnsupportedOperationException.
        int uriMatch = uriMatcher.match(uri);

        // getRelatedEntities only knows the invoice, time entry, estimate, project and expense
        // codes. Asking for relationships or related server ids on any other URI, such as a client
        // URI, throws instead of falling back to a plain query.
        if (isEntityWithRelationships || isRelatedServerIdColumnsRequired) {
            EntityDescription baseEntity = getEntityDescription(uriMatch);
            EntityDescription[] joinedEntities = getRelatedEntities(uriMatch);

            String baseEntityTableName = baseEntity.getTable();
            String[] joinedTables = new String[joinedEntities.length];
            // allTables holds the base table at index 0, followed by the joined tables in the
            // order getRelatedEntities returns them. joinedTables holds only the joined ones and
            // feeds the join clause.
            String[] allTables = new String[joinedEntities.length + 1];
            allTables[0] = baseEntityTableName;
            for (int i = 0; i < joinedEntities.length; i++) {
                joinedTables[i] = joinedEntities[i].getTable();
                allTables[i + 1] = joinedTables[i];
            }

            queryBuilder.setBaseTable(baseEntityTableName);
            queryBuilder.setTableNames(allTables);
            // With base table B and one related table C, the table expression becomes "B LEFT
            // OUTER JOIN C ON B.C_id = C._id".
            queryBuilder.setTable(baseEntityTableName + buildJoinClause(baseEntityTableName, joinedTables));

            ArrayList<String> columnNameList = new ArrayList<String>();

            // basic entity needed columns
            for (String column : baseEntity.getColumns()) {
                // Base columns are qualified with the table name so that names shared with joined
                // tables, such as _id, resolve to the base table. They keep their own names in the
                // cursor.
                columnNameList.add(baseEntityTableName + "." + column);
            }

            // related entities needed columns
            if (isEntityWithRelationships) {
                for (EntityDescription joinedEntity : joinedEntities) {
                    String joinedTableName = joinedEntity.getTable();
                    for (String column : joinedEntity.getColumns()) {
                        // Joined columns are renamed "<table>_<column>". For example, column x of
                        // table C is read as C_x, so it cannot collide with a base column of the
                        // same name.
                        columnNameList.add(joinedTableName + "." + column + " AS " + joinedTableName + "_" + column);
                    }
                }
            } else if (isRelatedServerIdColumnsRequired) {
                for (EntityDescription joinedEntity : joinedEntities) {
                    String joinedTableName = joinedEntity.getTable();
                    String column = joinedTableName + "_id";
                    columnNameList.add(joinedTableName + "." + column + " AS " + joinedTableName + "_" + column);
                }
            }
            String[] columnNames = new String[columnNameList.size()];
            // toArray fills the presized array, which is then handed to the builder as the
            // explicit column list.
            queryBuilder.setColumns(columnNameList.toArray(columnNames));
        } else {
            // not a multityEntityTable, no join needed
            EntityDescription entity = getEntityDescription(uriMatch);
            // No column list is set on this path, so the caller's projection alone decides the
            // columns.
            queryBuilder.setTable(entity.getTable());
        }
        if (isItemUri(uriMatch)) {
            // On joined queries the id is prefixed with the base table name, because every joined
            // table also has an _id. For "invoice/42" with relationships, this gives "<invoice
            // table>._id = ?" with the argument "42". getTableName matches the URI again and
            // returns the same table as baseEntity.
            queryBuilder.where((isEntityWithRelationships || isRelatedServerIdColumnsRequired ? getTableName(uri) + "." : "") + "_id = ?", uri.getLastPathSegment());
        }
        return queryBuilder;
    }

    /**
     * Builds the left outer joins of the related tables on their foreign keys.
     *
     * @param table the base table
     * @param relatedTables the tables to join
     * @return the join clause
     */
    private String buildJoinClause(String table, String[] relatedTables) {
        StringBuilder sb = new StringBuilder();
        for (String relatedTable : relatedTables) {
            // The base table must carry a column named "<related table>_id" that points at the
            // related table's _id. An empty relatedTables array returns an empty string.
            String foreignKey = relatedTable + "_" + "id";
            String refKey = "_id";
            sb.append(" LEFT OUTER JOIN ").append(relatedTable).append(" ON ").append(table).append(".").append(foreignKey);
            sb.append(" = ").append(relatedTable).append(".").append(refKey);
        }
        return sb.toString();
    }

    /**
     * Item codes return the item MIME type and list codes the directory type. An unmatched URI
     * throws rather than returning null.
     */
    public String getType(Uri uri) {
        int uriMatch = uriMatcher.match(uri);
        EntityDescription entity = getEntityDescription(uriMatch);
        boolean isItem = isItemUri(uriMatch);
        if (isItem) {
            return entity.getContentItemType();
        }
        return entity.getContentType();
    }


    public Uri insert(Uri uri, ContentValues values) {
        FreshLog.logDebug(logTag, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // List and item codes resolve to the same table, so the path segment after the entity name
        // plays no part in the insert.
        String tableName = getTableName(uri);
        // insertOrThrow raises an SQLException on failure, so a failed insert sends no
        // notification and requests no sync.
        long lastRowId = db.insertOrThrow(tableName, null, values);
        // The last argument false asks the framework not to sync on its own; an upload is
        // requested below only when a tracked state flag is set.
        getContext().getContentResolver().notifyChange(uri, null, false);
        if (hasTrackedChange(values)) {
            FreshLog.logVerbose(logTag, "Request push for tracking column changes");
            // An already scheduled sync is cancelled before the upload request, so the request
            // made here follows this write.
            SyncRequester.cancelSync();
            SyncRequester.requestUploadSync();
        }
        // Appends the new row id. For example, inserting on ".../client" with row id 7 returns
        // ".../client/7", which matches CLIENT_ID.
        return uri.buildUpon().appendPath(String.valueOf(lastRowId)).build();
    }

    /**
     * Updates one or more rows.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        FreshLog.logDebug(logTag, "update(uri=" + uri + ", values=" + values.toString() + ")");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        QueryBuilder queryBuilder = createQuery(uri);
        queryBuilder.where(selection, selectionArgs);
        // Goes through createQuery, so an item URI restricts the update to that _id in addition to
        // the caller's selection.
        int count = queryBuilder.update(db, values);
        // Observers are notified even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null, false);
        // Only the values passed in are checked, not the flags already stored in the row.
        if (hasTrackedChange(values)) {
            FreshLog.logVerbose(logTag, "Request push for tracking column changes");
            SyncRequester.cancelSync();
            SyncRequester.requestUploadSync();
        }
        return count;
    }

    /**
     * Deletes the matching rows. Deleting the base uri deletes the whole database.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        FreshLog.logDebug(logTag, "delete(uri=" + uri + ")");

        // Special case for deleting all tables
        if (uri.equals(EvvivelContract.BASE_URI)) {
            deleteDatabase();
            getContext().getContentResolver().notifyChange(uri, null, false);
            // A fixed 1 is returned here, not a row count.
            return 1;
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            QueryBuilder queryBuilder = createQuery(uri);
            queryBuilder.where(selection, selectionArgs);

            // No state flags are checked on this path, so a delete never requests a sync.
            int count = queryBuilder.delete(db);
            getContext().getContentResolver().notifyChange(uri, null, false);
            return count;
        }
    }

    /**
     * Parse Uri and return matching table name.
     *
     * @param uri the URI currently processed
     * @return type of entity
     */
    private String getTableName(Uri uri) {
        // List and item codes of one entity share a case in getEntityDescription, so both give the
        // same table.
        return getEntityDescription(uriMatcher.match(uri)).getTable();
    }

    /**
     * Returns whether the uri match represents a single item.
     *
     * @param uriMatcherId the uri match to check
     * @return true if it represents an item, false otherwise
     */
    private boolean isItemUri(final int uriMatcherId) {
        /*
         * When using the EvvivelContract to create URIs, the item ids are
         * assigned to be: <code> id % BLOCK_SIZE == 1 </code>.
         */
        return (uriMatcherId % BLOCK_SIZE == 1);
    }

    /**
     * Returns the entity description for the given uri match.
     *
     * @param uriMatch the uri match of a table or item uri
     * @return the entity description
     */
    private EntityDescription getEntityDescription(final int uriMatch) {
        // Each entity's list and item codes fall through to the same ENTITY. NO_MATCH or any code
        // without a case throws UnsupportedOperationException, which escapes from whichever
        // provider method called this. A new entity needs a code pair, two addURI lines and a case
        // here.
        switch (uriMatch) {
            case ACTIVITY_LIST:
            case ACTIVITY_ID:
                return EvvivelContract.Activity.ENTITY;
            case AUTOBILL_LIST:
            case AUTOBILL_ID:
                return EvvivelContract.Autobill.ENTITY;
            case CATEGORY_LIST:
            case CATEGORY_ID:
                return EvvivelContract.Category.ENTITY;
            case CLIENT_LIST:
            case CLIENT_ID:
                return EvvivelContract.Client.ENTITY;
            case CLIENT_REPORT_LIST:
            case CLIENT_REPORT_ID:
                return EvvivelContract.ClientReport.ENTITY;
            case CONTACT_LIST:
            case CONTACT_ID:
                return EvvivelContract.Contact.ENTITY;
            case CONTRACTOR_LIST:
            case CONTRACTOR_ID:
                return EvvivelContract.Contractor.ENTITY;
            case CONTRACTOR_PROJECT_LIST:
            case CONTRACTOR_PROJECT_ID:
                return EvvivelContract.ContractorProject.ENTITY;
            case CREDIT_LIST:
            case CREDIT_ID:
                return EvvivelContract.Credit.ENTITY;
            case CURRENCY_LIST:
            case CURRENCY_ID:
                return EvvivelContract.Currency.ENTITY;
            case ESTIMATE_LIST:
            case ESTIMATE_ID:
                return EvvivelContract.Estimate.ENTITY;
            case ESTIMATE_CONTACT_LIST:
            case ESTIMATE_CONTACT_ID:
                return EvvivelContract.EstimateContact.ENTITY;
            case EXPENSE_LIST:
            case EXPENSE_ID:
                return EvvivelContract.Expense.ENTITY;
            case GATEWAY_LIST:
            case GATEWAY_ID:
                return EvvivelContract.Gateway.ENTITY;
            case INVOICE_LIST:
            case INVOICE_ID:
                return EvvivelContract.Invoice.ENTITY;
            case INVOICE_REPORT_LIST:
            case INVOICE_REPORT_ID:
                return EvvivelContract.InvoiceReport.ENTITY;
            case INVOICE_CONTACT_LIST:
            case INVOICE_CONTACT_ID:
                return EvvivelContract.InvoiceContact.ENTITY;
            case ITEM_LIST:
            case ITEM_ID:
                return EvvivelContract.Item.ENTITY;
            case LANGUAGE_LIST:
            case LANGUAGE_ID:
                return EvvivelContract.Language.ENTITY;
            case LINE_LIST:
            case LINE_ID:
                return EvvivelContract.Line.ENTITY;
            case LINK_LIST:
            case LINK_ID:
                return EvvivelContract.Link.ENTITY;
            case PAYMENT_LIST:
            case PAYMENT_ID:
                return EvvivelContract.Payment.ENTITY;
            case PROJECT_LIST:
            case PROJECT_ID:
                return EvvivelContract.Project.ENTITY;
            case PROJECT_TASK_LIST:
            case PROJECT_TASK_ID:
                return EvvivelContract.ProjectTask.ENTITY;
            case RECEIPT_LIST:
            case RECEIPT_ID:
                return EvvivelContract.Receipt.ENTITY;
            case RECURRING_LIST:
            case RECURRING_ID:
                return EvvivelContract.Recurring.ENTITY;
            case STAFF_LIST:
            case STAFF_ID:
                return EvvivelContract.Staff.ENTITY;
            case STAFF_PROJECT_LIST:
            case STAFF_PROJECT_ID:
                return EvvivelContract.StaffProject.ENTITY;
            case SYSTEM_LIST:
            case SYSTEM_ID:
                return EvvivelContract.System.ENTITY;
            case TASK_LIST:
            case TASK_ID:
                return EvvivelContract.Task.ENTITY;
            case TAX_LIST:
            case TAX_ID:
                return EvvivelContract.Tax.ENTITY;
            case TIME_ENTRY_LIST:
            case TIME_ENTRY_ID:
                return EvvivelContract.TimeEntry.ENTITY;
            case SYNC_ERROR_LIST:
            case SYNC_ERROR_ID:
                return EvvivelContract.SyncError.ENTITY;
            case INVOICE_GATEWAY_LIST:
            case INVOICE_GATEWAY_ID:
                return EvvivelContract.InvoiceGateway.ENTITY;
            case TIME_ENTRY_LINE_LIST:
            case TIME_ENTRY_LINE_ID:
                return EvvivelContract.TimeEntryLine.ENTITY;
            case DEFAULT_TERMS_LIST:
            case DEFAULT_TERMS_ID:
                return EvvivelContract.DefaultTerms.ENTITY;
            default:
                throw new UnsupportedOperationException("Unknown uri match: " + uriMatch);
        }
    }

    /**
     * Applies a batch of operations in a single database transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The transaction is opened before any operation runs. Each operation calls back into this
        // provider's insert, update or delete.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                final ContentProviderOperation operation = operations.get(i);
                // The results array is passed along so that a later operation can use back
                // references to what earlier operations returned, such as an inserted row id.
                results[i] = operation.apply(this, results, i);
            }
            // Reached only if every operation applied without throwing. Otherwise endTransaction
            // in the finally block ends the transaction without this mark and its changes are
            // rolled back.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Checks whether any of the create, update or delete state flags is set.
     * @param values the current "changed" values
     * @return true if any change to sync to API
     */
    private boolean hasTrackedChange(ContentValues values) {
        // The flags are looked up by literal column name. A missing key gives null, which never
        // equals ROW_DIRTY.
        Object createValue = values.get("state_create");
        Object updateValue = values.get("state_update");
        Object deleteValue = values.get("state_delete");
        Integer ROW_DIRTY = 1;
        // Integer.equals matches only an Integer holding 1, so a flag stored as a Long 1 or the
        // String "1" does not count as a change.
        return (ROW_DIRTY.equals(createValue) || ROW_DIRTY.equals(updateValue) || ROW_DIRTY.equals(deleteValue));

    }

    /**
     * Deletes the database
     */

    private void deleteDatabase() {
        FreshLog.logInfo(logTag, "Deleting database");
        // The helper is closed before the file is deleted.
        dbHelper.close();

        Context context = getContext();
        DatabaseHelper.deleteDatabase(context);
        // Every later call takes its database from this new helper.
        this.dbHelper = new DatabaseHelper(context); // re-create fresh database
    }
    
    /**
     * Gets all relationships for the given entity type.
     * Our convention is to join all the entities we are responsible for, with a left outter join.
     *
     * @param uriMatch we have to know what the base entity is in order to establish the relationships.
     * @return the related entities
     */
    private EntityDescription[] getRelatedEntities(final int uriMatch) {
        EntityDescription[] relatedEntities;
        // Only five entity types have relationships. The array order sets both the join order and
        // the order of the joined columns.
        switch (uriMatch) {
            case INVOICE_LIST:
            case INVOICE_ID:
                relatedEntities = new EntityDescription[]{EvvivelContract.Client.ENTITY};
                break;
            case TIME_ENTRY_ID:
            case TIME_ENTRY_LIST:
                // Time entries join the project table first, then the task table.
                relatedEntities = new EntityDescription[]{EvvivelContract.Project.ENTITY, EvvivelContract.Task.ENTITY};
                break;
            case ESTIMATE_LIST:
            case ESTIMATE_ID:
                relatedEntities = new EntityDescription[]{EvvivelContract.Client.ENTITY};
                break;
            case PROJECT_LIST:
            case PROJECT_ID:
                relatedEntities = new EntityDescription[]{EvvivelContract.Client.ENTITY, EvvivelContract.Staff.ENTITY};
                break;
            case EXPENSE_LIST:
            case EXPENSE_ID:
                // Expenses join four tables, so a full relationship query on expenses returns the
                // expense columns plus the renamed columns of category, client, staff and project.
                relatedEntities = new EntityDescription[]{EvvivelContract.Category.ENTITY, EvvivelContract.Client.ENTITY,
                        EvvivelContract.Staff.ENTITY, EvvivelContract.Project.ENTITY};
                break;
            default:
                throw new UnsupportedOperationException("Relationships not defined for uri " + uriMatch);
        }
        return relatedEntities;
    }
}
