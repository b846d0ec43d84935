/*
 * Builds SQLite CREATE TABLE statements by reflection over constant interfaces that
 * EvvivelContract supplies for a table class. Two parallel arrays come back: interfaces whose
 * static String fields hold column names, and interfaces whose same-named fields hold column
 * types. Each name field is paired by field name with its type field and written as the name
 * followed by the type. TableNames holds one statement per table, computed when that nested class
 * is first initialized, so a mismatch throws there and surfaces as an ExceptionInInitializerError.
 */
package com.evvivel.android.util;

import com.evvivel.android.provider.EvvivelContract;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SqlSchemas {
    /**
     * Each lookup or access failure below is rethrown as a RuntimeException naming the table, with
     * the original exception attached as the cause.
     */
    public static String createTableSql(String tableName, Class table) {

        Class[] columnNameInterfaces = EvvivelContract.getColumnInterfaces(table);
        Class[] columnDataTypeInterfaces = EvvivelContract.getColumnDataTypes(table);
        // The two arrays are paired by index, so differing lengths would misalign name and type
        // interfaces; this fails at once with the table name.
        if (columnNameInterfaces.length != columnDataTypeInterfaces.length) {
            throw new RuntimeException(String.format(
                    "Column Name Interfaces do not match to Column Data Type Interfaces for %1$s",
                    tableName));
        }

        // Both lists grow together, one entry per column, so the same index always refers to one
        // column's name and type.
        List<String> nameList = new ArrayList<String>();
        List<String> typeList = new ArrayList<String>();

        // Used to hold column name and type
        Field typeField;
        String columnName, columnType;
        for (int i = 0; i < columnNameInterfaces.length; i++) {

            Class nameInterface = columnNameInterfaces[i];
            Class typeInterface = columnDataTypeInterfaces[i];

            // A null type interface skips its name interface entirely, leaving those columns out
            // of the statement.
            if (typeInterface != null) {
                // getDeclaredFields returns only fields declared on this interface itself, in an
                // order the reflection API does not promise; that order becomes the column order.
                Field[] fields = nameInterface.getDeclaredFields();
                for (Field field : fields) {

                    String fieldName = field.getName();
                    try {
                        // getField finds a public field, including inherited ones; interface
                        // constants are implicitly public and static, so any same-named constant
                        // in the type interface matches. A name with no type counterpart aborts
                        // with the table name in the message.
                        typeField = typeInterface.getField(fieldName);
                    } catch (NoSuchFieldException e) {
                        throw new RuntimeException(String.format(
                                "No such field in in data type interface for table %1$s", tableName),
                                e);
                    }
                    try {
                        // Both fields are static, so the object passed to get is ignored; a field
                        // holding anything other than a String fails the cast with
                        // ClassCastException.
                        columnName = (String) field.get(nameInterface);
                        columnType = (String) typeField.get(typeInterface);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(String.format(
                                "Could not access field value in %1$s", tableName), e);
                    }
                    nameList.add(columnName);
                    typeList.add(columnType);
                }
            }
        }

        // Example: names _id and name with types INTEGER PRIMARY KEY and TEXT for table tax give
        // CREATE TABLE tax (_id INTEGER PRIMARY KEY, name TEXT ); followed by a newline.
        StringBuilder sqlbuilder = new StringBuilder();
        sqlbuilder.append("CREATE TABLE ");
        sqlbuilder.append(tableName);
        sqlbuilder.append(" (");
        for (int i = 0; i < nameList.size(); i++) {
            sqlbuilder.append(nameList.get(i));
            sqlbuilder.append(" ");
            sqlbuilder.append(typeList.get(i));

            // The comma goes only between columns, never after the last one.
            if (i < nameList.size() - 1) {
                sqlbuilder.append(", ");
            }
        }
        sqlbuilder.append(" );\n");
        return sqlbuilder.toString();
    }

    /**
     * Each constant is a complete statement built once during class initialization; the table name
     * is passed explicitly and need not match the contract class name, as with time_entry for
     * TimeEntry.
     */
    public static final class TableNames {
        public static final String activityTable =
                createTableSql("activity", EvvivelContract.Activity.class);
        public static final String systemTable =
                createTableSql("system", EvvivelContract.System.class);
        public static final String categoryTable =
                createTableSql("category", EvvivelContract.Category.class);
        public static final String expenseTable =
                createTableSql("expense", EvvivelContract.Expense.class);
        public static final String receiptTable =
                createTableSql("receipt", EvvivelContract.Receipt.class);
        public static final String taxTable = createTableSql("tax", EvvivelContract.Tax.class);
        public static final String itemTable = createTableSql("item", EvvivelContract.Item.class);
        public static final String contactTable =
                createTableSql("contact", EvvivelContract.Contact.class);
        public static final String clientTable =
                createTableSql("client", EvvivelContract.Client.class);
        public static final String linkTable = createTableSql("link", EvvivelContract.Link.class);
        public static final String creditTable =
                createTableSql("credit", EvvivelContract.Credit.class);
        public static final String currencyTable =
                createTableSql("currency", EvvivelContract.Currency.class);
        public static final String clientReportTable =
                createTableSql("clientReport", EvvivelContract.ClientReport.class);
        public static final String languageTable =
                createTableSql("language", EvvivelContract.Language.class);
        public static final String gatewayTable =
                createTableSql("gateway", EvvivelContract.Gateway.class);
        public static final String taskTable = createTableSql("task", EvvivelContract.Task.class);
        public static final String projectTable =
                createTableSql("project", EvvivelContract.Project.class);
        public static final String contractorTable =
                createTableSql("contractor", EvvivelContract.Contractor.class);
        public static final String timeEntryTable =
                createTableSql("time_entry", EvvivelContract.TimeEntry.class);
        public static final String timeEntryLineTable =
                createTableSql("time_entry_line", EvvivelContract.TimeEntryLine.class);
        public static final String invoiceTable =
                createTableSql("invoice", EvvivelContract.Invoice.class);
        public static final String lineTable = createTableSql("line", EvvivelContract.Line.class);
        public static final String estimateTable =
                createTableSql("estimate", EvvivelContract.Estimate.class);
        public static final String projectTaskTable =
                createTableSql("project_task", EvvivelContract.ProjectTask.class);
        public static final String staffTable =
                createTableSql("staff", EvvivelContract.Staff.class);
        public static final String invoiceReportTable =
                createTableSql("invoice_report", EvvivelContract.InvoiceReport.class);
        public static final String invoiceGatewayTable =
                createTableSql("invoice_gateway", EvvivelContract.InvoiceGateway.class);
        public static final String staffProjectTable =
                createTableSql("staff_project", EvvivelContract.StaffProject.class);
        public static final String contractorProjectTable =
                createTableSql("contractor_project", EvvivelContract.ContractorProject.class);
        public static final String invoiceContactTable =
                createTableSql("invoice_contact", EvvivelContract.InvoiceContact.class);
        public static final String estimateContactTable =
                createTableSql("estimate_contact", EvvivelContract.EstimateContact.class);
        public static final String paymentTable =
                createTableSql("payment", EvvivelContract.Payment.class);

        public static final String recurringTable =
                createTableSql("recurring", EvvivelContract.Recurring.class);
        public static final String autobillTable =
                createTableSql("autobill", EvvivelContract.Autobill.class);
        /**
         * Same pattern as above: the string argument is the table being created, and the contract
         * class supplies its columns and types.
         */
        public static final String syncErrorTable =
                createTableSql("sync_error", EvvivelContract.SyncError.class);
        public static final String defaultTermsTable =
                createTableSql("default_terms", EvvivelContract.DefaultTerms.class);
    }

}
