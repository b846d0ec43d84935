/*
 * Loads the stored sync errors, builds SyncError objects from them and gives only the first one to
 * a fixed chain of handlers. The chain tries a paywall screen, then an edit screen for a
 * validation error, then an error dialog tied to clearing the object's state flags. The first
 * handler to return true stops the chain, and every stored error is then deleted. When no errors
 * are stored, it fetches the user's Me record instead and passes it to ModernSystemCallback.
 * Handlers are rebuilt on each processErrors call, so their per-pass state does not carry over.
 */
package com.evvivel.android.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.evvivel.android.R;
import com.evvivel.android.activity.BaseActivity;
import com.evvivel.android.activity.ClientEditActivity;
import com.evvivel.android.activity.EstimateEditActivity;
import com.evvivel.android.activity.ExpenseEditActivity;
import com.evvivel.android.activity.InvoiceEditActivity;
import com.evvivel.android.activity.PaywallClientLimitReachedActivity;
import com.evvivel.android.activity.PaywallSubscriptionExpiredActivity;
import com.evvivel.android.activity.PaywallTrialOverActivity;
import com.evvivel.android.activity.ProjectEditActivity;
import com.evvivel.android.activity.TaxesAndCurrencyActivity;
import com.evvivel.android.activity.TimeEntryEditActivity;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.SyncRequester;

import java.util.ArrayList;
import java.util.List;

public class SyncErrorManager {

    /**
     * Package-visible so that ModernSystemCallback logs under the same tag.
     */
    static final String TAG = FreshLog.tagFor(SyncErrorManager.class);

    /**
     * Errors read by the last processErrors call, in cursor order; set to null once found empty.
     */
    private List<SyncError> errors;

    private ContentResolver resolver;

    /**
     * Built lazily by getHandlers and dropped by resetHandlers on each processErrors call.
     */
    private List<ErrorHandler> handlers;

    private SyncError currentError;


    /**
     * Returns true when it has dealt with the error, which stops the chain in handleFirstError and
     * clears the stored errors.
     */
    private interface ErrorHandler {
        public boolean handle(Activity activity, SyncError syncError);
    }

    /**
     * Handles paywall errors from Sync.
     */
    private static class PaywallErrorHandler implements ErrorHandler {

        /**
         * Set once a paywall activity has been started; it lasts only as long as this handler
         * instance.
         */
        private boolean paywallShown;


        @Override
        public boolean handle(Activity activity, SyncError syncError) {
            if (paywallShown) {
                // don't show more than one paywall, even if more than one paywall error was returned
                return true;
            }

            Class activityClass;
            Bundle bundle = new Bundle();
            int errorCode = syncError.getErrorCode();

            // Codes are compared against integer resources. Subscription expiry and account
            // deactivation both open the same screen.
            if (errorCode == activity.getResources().getInteger(R.integer.CLIENT_LIMIT_ERROR)) {
                activityClass = PaywallClientLimitReachedActivity.class;
            } else if (errorCode == activity.getResources().getInteger(R.integer.TRIAL_OVER_ERROR)) {
                activityClass = PaywallTrialOverActivity.class;
            } else if (errorCode == activity.getResources().getInteger(R.integer.SUBSCRIPTION_EXPIRED_ERROR) ||
                       errorCode == activity.getResources().getInteger(R.integer.ACCOUNT_DEACTIVATED_ERROR)) {
                activityClass = PaywallSubscriptionExpiredActivity.class;
            } else {
                // Any other code passes the error on to the next handler.
                return false;
            }

            paywallShown = true;
            Intent intent = new Intent(activity, activityClass);
            // The paywall activity receives the code under the "errorCode" extra.
            bundle.putInt("errorCode", errorCode);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return true;
        }
    }


    /**
     * Last handler in the chain and a catch-all, since handle always returns true. It is
     * package-visible because ClearStateRunnable and ShowErrorRunnable call back into it.
     */
    static class ClearStateErrorHandler implements ErrorHandler {

        private ContentResolver resolver;

        public ClearStateErrorHandler(ContentResolver resolver) {
            this.resolver = resolver;
        }

        /**
         * Reached on the UI thread through ShowErrorRunnable. The dialog is given a
         * ClearStateRunnable as its callback. If the host is not a BaseActivity, no dialog is
         * shown and the error is only logged.
         */
        final void showErrorOnUi(final Activity activity, SyncError syncError) {
            Runnable runnable = new ClearStateRunnable(this, syncError);
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.showErrorDialog(syncError.getMessage(), false, runnable);
            } else {
                FreshLog.logError(TAG, String.format("Activity %s is not child of BaseActivity", activity.getClass().getSimpleName()));
            }
        }

        @Override
        public boolean handle(Activity activity, SyncError syncError) {
            // Error code 10021 is only logged and its state flags are cleared, without showing a dialog.
            if (syncError.getErrorCode() == 10021) {
                FreshLog.logError(TAG, syncError.getMessage());

                final Uri uri = syncError.getObjectUri();
                if (uri != null) {
                    clearStateFlags(uri);
                    SyncRequester.requestFullSync();
                }
            } else {
                // Any other code posts the dialog to the UI thread, and handle returns true at
                // once, before the dialog appears.
                activity.runOnUiThread(new ShowErrorRunnable(this, activity, syncError));
            }

            return true;
        }

        final void clearStateFlags(final Uri uri) {
            FreshLog.logVerbose(TAG, "Clear state flags for uri: " + uri);

            // Only a single-item URI with exactly two path segments, such as /table/12, is
            // updated; a one-segment collection URI is skipped with a warning.
            if (uri.getPathSegments().size() != 2) {
                FreshLog.logWarning(TAG, "Uri needs to be for a single item");
                return;
            }

            // All four state columns are zeroed together, which leaves the row with no create or
            // update state for hasResolvableState to find.
            ContentValues contentValues = new ContentValues();
            contentValues.put("state_create", 0);
            contentValues.put("state_update", 0);
            contentValues.put("state_delete", 0);
            contentValues.put("state_undelete", 0);

            resolver.update(uri, contentValues, null, null);
        }
    }

    /**
     * Middle handler: for an error with a 3xx, 4xx or 5xx-style code on an object that still has
     * create or update state set, it opens that entity's edit screen with the error details as
     * extras.
     */
    private static class ValidationErrorHandler implements ErrorHandler {

        private ContentResolver resolver;

        public ValidationErrorHandler(ContentResolver resolver) {
            this.resolver = resolver;
        }

        private Integer extractEntityId(Uri uri) {
            String lastPathSegment = uri.getLastPathSegment();
            // Returns null only when the URI has no path; a non-numeric last segment makes
            // parseInt throw NumberFormatException.
            return lastPathSegment != null ? Integer.parseInt(lastPathSegment) : null;
        }

        @Override
        public boolean handle(Activity activity, SyncError syncError) {
            if (!hasResolvableState(syncError)) {
                return false;
            }

            // Both the screen and the id must resolve; otherwise the error is logged and passed
            // on.
            Class<? extends BaseActivity> activityClass = editActivityFor(syncError.getObjectUri());
            Integer entityId = extractEntityId(syncError.getObjectUri());
            if (activityClass != null && entityId != null) {
                Intent intent = new Intent(activity, activityClass);
                intent.putExtra("sync_error_entity_id", entityId);
                intent.putExtra("sync_error_entity_uri", syncError.getObjectUri().toString());
                intent.putExtra("sync_error_code", syncError.getErrorCode());
                intent.putExtra("sync_error_entity_message", syncError.getMessage());
                intent.putExtra("sync_error_entity_field", syncError.getField());
                activity.startActivity(intent);
                return true;
            } else {
                FreshLog.logWarning(TAG, "Validation error found, but couldn't handle it. Uri: " + syncError.getObjectUri());
            }

            // Returning false lets ClearStateErrorHandler show the error instead.
            return false;
        }

        /**
         * Checks if a resource still has its local state set.
         *
         * @param syncError - the related sync error.
         * @return <code>true</code> if the object has its create or update state set, otherwise <code>false</code>
         */
        private boolean hasResolvableState(SyncError syncError) {
            Uri uri = syncError.getObjectUri();
            if (uri == null) {
                return false;
            }

            // Only codes whose first digit is 3, 4 or 5 qualify. For example, 40012 gives 4 and
            // passes, while 10021 gives 1 and is rejected.
            if (leadingDigit(syncError.getErrorCode()) != 4 &&
                leadingDigit(syncError.getErrorCode()) != 5 &&
                leadingDigit(syncError.getErrorCode()) != 3) {
                return false;
            }

            String[] projection = {"state_create", "state_update"};

            // Reads the object's own row; if moveToFirst fails, the row is gone and there is
            // nothing to resolve.
            Cursor cursor = resolver.query(syncError.getObjectUri(), projection, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return false;
                }

                int stateCreate = cursor.getInt(cursor.getColumnIndex("state_create"));
                int stateUpdate = cursor.getInt(cursor.getColumnIndex("state_update"));
                return stateCreate != 0 || stateUpdate != 0;

            } finally {
                cursor.close();
            }
        }

        private Class<? extends BaseActivity> editActivityFor(Uri uri) {
            // Matches the first path segment against each contract's table name. Tax errors open
            // the taxes-and-currency screen.
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() > 0) {
                String table = pathSegments.get(0);
                if (EvvivelContract.Invoice.ENTITY.getTable().equals(table)) {
                    return InvoiceEditActivity.class;
                } else if (EvvivelContract.Client.ENTITY.getTable().equals(table)) {
                    return ClientEditActivity.class;
                } else if (EvvivelContract.Expense.ENTITY.getTable().equals(table)) {
                    return ExpenseEditActivity.class;
                } else if (EvvivelContract.TimeEntry.ENTITY.getTable().equals(table)) {
                    return TimeEntryEditActivity.class;
                } else if (EvvivelContract.Project.ENTITY.getTable().equals(table)) {
                    return ProjectEditActivity.class;
                } else if (EvvivelContract.Estimate.ENTITY.getTable().equals(table)) {
                    return EstimateEditActivity.class;
                } else if (EvvivelContract.Tax.ENTITY.getTable().equals(table)) {
                    return TaxesAndCurrencyActivity.class;
                }
            }

            // Unknown tables and empty paths give null, which handle treats as unhandled.
            return null;
        }

    }

    /**
     * Get leading digit of an int number.
     *
     * @return the leading digit of the number.
     */
    private static int leadingDigit(int number) {
        // The cast to long before abs keeps Integer.MIN_VALUE positive. For example, -40012
        // becomes 40012, and '4' - '0' = 4; a value of 0 gives 0.
        return String.valueOf(Math.abs((long) number)).charAt(0) - '0';
    }


    public SyncErrorManager(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Handle one sync error.
     */
    private void handleFirstError(final Activity activity) {
        // Both null and empty count as having no errors.
        if (errors == null || errors.size() == 0) {
            errors = null; //clear errors


            //If there are no errors this is the end of error process, used to determine the best way to enter new account
            EvviVelApplication.getInstance().getSession().fetchMe(new ModernSystemCallback(this, activity));

            return;
        }

        // Only the head of the list is handled. The rest never reach a handler, because
        // clearSyncErrors deletes every stored row once one handler succeeds.
        currentError = errors.get(0);


        // Order from getHandlers matters: paywall, then validation, then clear-state. Clear-state
        // always accepts, so a non-empty list always ends with a handled error.
        for (ErrorHandler eh : getHandlers()) {
            if (eh.handle(activity, currentError)) {
                // Deletes every stored error, including ones never handled, so a later
                // processErrors call will not see them.
                clearSyncErrors(resolver);
                break;
            }
        }
    }

    /**
     * Makes getHandlers build fresh instances, so PaywallErrorHandler.paywallShown starts false on
     * every processErrors call.
     */
    private void resetHandlers() {
        this.handlers = null;
    }


    /**
     * Rebuilds the error list from every row of the sync error table. The sort order is null, so
     * the provider's default decides which error comes first; that one is then handled.
     */
    public void processErrors(final Activity activity) {
        Cursor cursor = resolver.query(EvvivelContract.SyncError.CONTENT_URI, null, null, null, null);
        try {
            resetHandlers();
            errors = new ArrayList<SyncError>(cursor.getCount());

            while (cursor.moveToNext()) {
                String uriString = DbUtils.getString(cursor, "object_uri");
                int errorCode = DbUtils.getInt(cursor, "error_code");
                String message = DbUtils.getString(cursor, "message");
                String fieldName = DbUtils.getString(cursor, "field");
                // An empty object_uri column gives a null URI, matching rows saved from API-level
                // errors.
                Uri objectUri = uriString != null ? Uri.parse(uriString) : null;

                errors.add(new SyncError(objectUri, errorCode, message, fieldName));
            }

            handleFirstError(activity);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Both the validation and the clear-state handlers share this manager's resolver.
     */
    private List<ErrorHandler> getHandlers() {
        if (handlers == null) {
            handlers = new ArrayList<ErrorHandler>();

            // paywall handler
            handlers.add(new PaywallErrorHandler());

            // validation error handler
            handlers.add(new ValidationErrorHandler(resolver));

            // clear state error handler
            handlers.add(new ClearStateErrorHandler(resolver));
        }
        return handlers;
    }

    /**
     * Check if there are any errors for specific object uri.
     *
     * @param objectUri - uri for an object to check for errors.
     * @return True if there are any sync errors for specific object.
     */
    public boolean hasErrorFor(Uri objectUri) {
        // Matches the exact string form of the URI, so it must be written the same way
        // SyncError.save stored it; objectUri must not be null.
        String[] selectionArgs = new String[]{objectUri.toString()};
        Cursor cursor = resolver
                .query(EvvivelContract.SyncError.CONTENT_URI, null, "object_uri = ?",
                        selectionArgs, null);

        try {
            // Any matching row counts, whatever its error code.
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void clearSyncErrors(ContentResolver resolver) {
        // A null selection deletes every row in the sync error table; SyncManager also calls this
        // at the start of each sync.
        final int rowsDeleted = resolver.delete(EvvivelContract.SyncError.CONTENT_URI, null, null);
        FreshLog.logVerbose("Cleared " + rowsDeleted + " sync errors");
    }
}
