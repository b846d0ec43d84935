/*
 * Shows one expense, read through the content resolver by the local id in the "_id" intent extra,
 * and offers edit, invoice, client, receipt and delete actions on it. Each onResume calls
 * bindData, which loads the expense once, fills the views and sets the status, noClient,
 * hasReceipt and editable fields that the options menu and the more-actions dialog later read to
 * choose which actions to offer. A receipt is downloaded by ReceiptDownloadTask, which reports
 * back through onReceiptFetched. If the expense has no expense id yet, an incremental sync is
 * requested and a spinner waits on a listener kept in the listeners list. Results of child
 * activities come back through onActivityResult, and sync events reach the UI thread through the
 * Otto subscriber.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Category;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Expense;
import com.evvivel.android.model.Project;
import com.evvivel.android.model.ReceiptFile;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.DialogAction;
import com.evvivel.android.util.FileCache;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.util.SyncRequester;
import com.evvivel.android.view.ActionDialog;
import com.evvivel.android.view.ActionDialog.ActionItem;
import common.billing.status.AppConstants.BillingStatus;
import app.state.SyncStateEvent;
import app.task.ReceiptDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpenseDetailActivity extends BaseActivity implements ReceiptDownloadTask.ReceiptListener {

    /**
     * Request codes matched in onActivityResult; they must stay distinct.
     */
    private final static int REQUEST_INVOICE_FROM_EXPENSE = 1;
    private final static int REQUEST_SET_EXPENSE_CLIENT = 2;

    /**
     * Local row id taken from the intent, -1 when the extra is missing; provider queries use it,
     * unlike expense.getExpenseId(), which is null while the expense is new.
     */
    int expenseId;
    /**
     * Loaded by bindData only while null, then reused by every later bind, including the one after
     * onResume.
     */
    Expense expense;

    private ActionBar actionBar;

    private ProgressDialog progressDialog;
    private ProgressDialog syncDialog;

    /**
     * Set by bindData and read by onClickMoreActions and onCreateOptionsMenu; before the first
     * bind they keep Java defaults, so editable is false.
     */
    private int status;
    private boolean editable;
    private boolean noClient;
    private boolean hasReceipt;

    private ReceiptFile receipt;

    /**
     * When true, the receipt button skips its own sync request; nothing in this class sets it.
     */
    boolean autoRefresh;
    /**
     * Created on the first addListener call and null until then.
     */
    List<ResultCallback> listeners;

    /**
     * Keeps only the first menu passed to onCreateOptionsMenu.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_detail_activity);

        expenseId = this.getIntent().getIntExtra("_id", -1);
        // Starts with the local id; bindData replaces it with the expense id, which may be null.
        receipt = new ReceiptFile(expenseId);

        setupActionBar();

    }

    private void setupActionBar() {
        actionBar = getActionBar();

        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    void bindData() {

        if (expenseId < 0) {
            // Invalid data - no point trying again
            FreshLog.logWarning(TAG, "No expense ID was supplied.  Stopping data binding.");
            return;
        }

        // Fetches only once; later calls work on the cached object, including values this class
        // saved.
        if (expense == null) {
            expense = Expense.fetchById(getContentResolver(), expenseId);
        }
        // No row with this id exists, so the screen closes.
        if (expense == null) {
            finish();
            return;
        }

        receipt.setReceiptId(expense.getExpenseId());

        // getBillable is called twice here, once for the null check and once for the name.
        if (expense.getBillable(getContentResolver()) != null) {
            noClient = false;

            // show billable org name
            String clientName = expense.getBillable(getContentResolver()).getOrganization();

            // show project name, if a project is selected
            Project project = Project.findById(getContentResolver(), expense.getProjectId());
            // With organization "Org" and project "Alpha" the label reads "Org - Alpha"; without a
            // project it is just "Org".
            if (project != null)
                clientName += " - " + project.getName();

            setViewText(R.id.client_name, clientName);
        } else {
            setViewText(R.id.client_name, getResources().getString(R.string.internal_no_client));
            noClient = true;
        }

        String date = DateUtils.formatLongDate(expense.getDate());

        actionBar.setTitle(date);

        setViewText(R.id.amount, CurrencyUtils.formatCurrency(expense.getAmount()));

        // Vendor
        String vendor = expense.getVendor();

        // Category name
        int categoryId = expense.getCategoryId();
        Category category = Category.findById(getContentResolver(), categoryId);
        String categoryName = (category != null) ? category.getName() : null;

        String header = buildDescription(vendor, categoryName);
        setViewText(R.id.expense_description, header);

        setViewText(R.id.notes, expense.getNotes());

        //update status ribbon
        status = expense.getStatus();
        // Only codes above NOT_ASSIGNED get a ribbon; a code above it that matches none of the
        // three cases leaves the layout's image unchanged.
        if (status > BillingStatus.NOT_ASSIGNED.getCode()) {
            ImageView ribbon = (ImageView) findViewById(R.id.status_ribbon);
            if (ribbon != null) {
                if (status == BillingStatus.UNBILLED.getCode()) {
                    ribbon.setImageResource(R.drawable.status_ribbon_unbilled);
                } else if (status == BillingStatus.INVOICED.getCode()) {
                    ribbon.setImageResource(R.drawable.status_ribbon_invoiced);
                } else if (status == BillingStatus.RECOUPED.getCode()) {
                    ribbon.setImageResource(R.drawable.status_ribbon_recouped);
                }
            }
        }

        hasReceipt = expense.hasReceipt();
        final View receiptButton = findViewById(R.id.view_receipt_button);

        if (receiptButton != null) {
            if (!hasReceipt) {
                receiptButton.setVisibility(View.GONE);
            } else {
                receiptButton.setVisibility(View.VISIBLE);
            }
        }

        // If this expense is marked as deleted, disallow any modifications
        editable = !"deleted".equals(expense.getFolder());
        if (!editable) {
            // Nothing in this class makes the button bar visible again.
            findViewById(R.id.buttonBar).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);

        // remove the edit menu item when not editable
        if (!editable) {
            // Depends on editable at the moment the menu is built.
            menu.removeItem(R.id.edit);
        }

        if (this.menu == null) {
            this.menu = menu;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logMenuItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.edit:
                //if we're going into the edit activity, then set the expense in the intent
                Intent editExpenseIntent = new Intent(this, ExpenseEditActivity.class);
                editExpenseIntent.putExtra("_id", expenseId);
                startActivity(editExpenseIntent);
                break;
        }

        // Returns true for every item, including ones that match no case.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child activities change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_INVOICE_FROM_EXPENSE:
                //launch intent
                Intent intent = new Intent(this, InvoiceDetailActivity.class);
                // Forwards the id returned by the child, or -1 when it is absent.
                intent.putExtra("id", data.getIntExtra("id", -1));

                //this is a new invoice
                intent.putExtra("extra_is_new_invoice", true);
                startActivity(intent);
                break;
            case REQUEST_SET_EXPENSE_CLIENT:
                //set the client with the returned id
                int clientId = data.getIntExtra("extra_local_id", -1);
                // A clientId of -1 is passed straight to loadById; the project is cleared together
                // with the client change.
                expense.setBillable(Client.loadById(getContentResolver(), clientId));
                expense.setProjectId(null);

                try {
                    // A failed save is only logged; bindData still shows the in-memory values.
                    expense.save(getContentResolver());
                } catch (RemoteException e) {
                    FreshLog.logError(TAG, "Failed to update client id of Expense: " + expense.getId(), e);
                } catch (OperationApplicationException e) {
                    FreshLog.logError(TAG, "Failed to update client id of Expense: " + expense.getId(), e);
                }

                bindData();
        }
    }

    public void onTappedViewReceipt(View view) {
        logViewClicked(view);

        switch (view.getId()) {
            case R.id.view_receipt_button:
                // Both a network and enabled sync are needed to fetch from the server; otherwise
                // only a local file is tried.
                if (NetworkUtils.isNetworkAvailable(this) && getAccountSettings().isSyncEnabled()) {
                    // when the expense has been saved, the local Db has an expense ID
                    if (expense.getExpenseId() != null) {
                        downloadReceipt();
                    } else {
                        // manual sync because the expense is new
                        final ProgressDialog progressDialog = new ProgressDialog(this);
                        syncDialog = progressDialog;
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getString(R.string
                                .calling_the_internet));
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();

                        if (!autoRefresh) {
                            SyncRequester.requestIncrementalSync();
                        }

                        // The listener gets the dialog and a runnable, and it is stored through
                        // addListener.
                        addListener(createCancelListener(progressDialog, new ExpenseDetailDelayedRunnable(this)));
                    }
                } else {
                    // no network / api
                    File file = receipt.findFile();
                    if (file != null) {
                        openReceiptViewer(file.getAbsolutePath());
                    } else {
                        // When sync is disabled the message says no usable receipt; otherwise it
                        // says there is no network.
                        showToast(!getAccountSettings().isSyncEnabled() ? R.string.unable_to_find_usable_receipt : R.string.no_network_connection, Toast.LENGTH_LONG);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onClickMoreActions(View view) {
        logViewClicked(view);

        // create a menu items array
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();

        // Invoicing is offered only for an expense that is not invoiced or recouped, has a client,
        // and when the user may create invoices.
        if (status != BillingStatus.INVOICED.getCode()
                && status != BillingStatus.RECOUPED.getCode()
                && !noClient
                && getPermissions().canCreateInvoices())
                items.add(new ActionItem(R.string.invoice_this_expense, R.drawable.ic_invoice, new ExpenseDetailInvoiceClickListener(this)));

        // if there is no client associated with this expense, the user is allowed to associate a client to this expense
        if (noClient)
            items.add(new ActionItem(R.string.assign_client, R.drawable.ic_cowboy_plus, new ExpenseDetailClientClickListener(this)));

        if (hasReceipt)
            items.add(new ActionItem(R.string.remove_receipt, R.drawable.ic_receipt_blue, new ExpenseDetailDeleteReceiptListener(this)));

        if (editable)
            items.add(new ActionItem(R.string.delete_expense, R.drawable.ic_trash, new ExpenseDetailActionClickListener(this)));

        // create the action dialog and action items
        ActionDialog actionDialog = new ActionDialog(this, items);
        actionDialog.setTitle(R.string.more_actions_menu_item);
        actionDialog.buildItems();
        actionDialog.show();
    }

    /**
     * Builds a confirm dialog whose OK action runs ExpenseDetailFinishRunnable.
     */
    final void showDeleteDeniedDialog() {
        Runnable onClick = new ExpenseDetailFinishRunnable(this);

        final DialogAction okAction = new DialogAction(
                R.string.delete_expense_dialog_title,
                R.string.delete_expense_dialog_msg,
                onClick);

        final String explanation = getString(R.string.delete_expense_denied);
        showConfirmDialog(explanation, okAction);
    }

    /**
     * Soft delete of the row with the local _id: state_delete is set to 1, the change time is
     * stored in epoch seconds and the folder is set to "deleted". The cached expense object is not
     * updated here.
     */
    final void deleteExpense() {
        // mark the expense as deleted locally; the deletion is synced later
        final ContentValues values = new ContentValues();
        values.put("state_delete", 1);
        values.put("state_change_date", DateUtils.toEpochSeconds(new Date()));
        values.put("folder", "deleted");
        getContentResolver().update(
                EvvivelContract.Expense.CONTENT_URI,
                values,
                "_id = ?",
                new String[]{Integer.toString(expenseId)}
        );
    }

    /**
     * Safe to call before any listener was added, because a null list is skipped.
     */
    final void removeListener(final ResultCallback listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Vendor only gives the vendor format, category only gives the category format, and both are
     * joined by one space. With neither, the uncategorized text is used. One branch always appends
     * text, and then the first character is upper-cased.
     */
    private String buildDescription(String vendor, String category) {
        StringBuilder builder = new StringBuilder();

        boolean hasVendor = !TextUtils.isEmpty(vendor);
        boolean hasCategory = !TextUtils.isEmpty(category);

        if (hasVendor) {
            // has vendor only -OR- has vendor + category
            builder.append(getResources().getString(R.string.expense_description_vendor, vendor));
            if (hasCategory) {
                builder.append(" "); // separator
            }
        }
        if (hasCategory) {
            builder.append(getResources().getString(R.string.expense_description_category, category));
        } else if (!hasVendor) {
            //  no vendor and no category - just a dash
            builder.append(getString(R.string.uncategorized_dashed));
        }
        // upper case the first character
        builder.replace(0, 1, builder.substring(0, 1).toUpperCase());

        return builder.toString();
    }

    /**
     * Marks the receipt file deleted, clears hasReceipt and saves. Any exception from the save
     * shows a toast and is logged. The rebind then hides the receipt button.
     */
    final void removeReceipt() {
        receipt.markDeleted(getContentResolver());

        // update expense, receipt is informative
        expense.setHasReceipt(false);
        try {
            expense.save(getContentResolver());
        } catch (Exception e) {
            showToast(R.string.unable_to_remove_receipt, Toast.LENGTH_LONG);
            FreshLog.logError("Exception occurred when deleting receipt for " +
                    "expense with local id: " + Integer.toString(expenseId), e);
        }

        bindData();
    }

    /**
     * The task gets the expense id and the local id. The dialog shown here is dismissed by
     * onReceiptFetched, or by onPause if the activity leaves first.
     */
    final void downloadReceipt() {
        // Try to download the receipt.
        new ReceiptDownloadTask(this, getContentResolver()).execute(expense.getExpenseId(), expenseId);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Downloading Receipt");
        progressDialog.setMessage("Please wait while your receipt is downloaded ...");
        progressDialog.show();
    }

    private void openReceiptViewer(String url) {
        final Intent intent = new Intent(this, ExpenseReceiptActivity.class);
        intent.putExtra("url_extra", url);
        // The viewer is started in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * After this, a late onReceiptFetched finds progressDialog null and skips the dismiss.
     */
    @Override
    protected void onPause() {
        // don't leak the progress dialog
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        unregisterFromSyncUpdates();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // don't leak the dialog of a sync still awaited
        if (syncDialog != null) {
            syncDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindData();
        // Sync updates are registered only while the expense has no expense id; onPause
        // unregisters on every pause.
        if (expense != null && expense.getExpenseId() == null) {
            registerForSyncUpdates();
        }
    }

    @Override
    public void onReceiptFetched(File receiptFile) {
        // Dismisses the download dialog if onPause has not already done so.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (receiptFile == null) {
            showToast(R.string.unable_to_find_usable_receipt, Toast.LENGTH_SHORT);
        } else {
            // Open the receipt
            if (receiptFile.getName().endsWith("pdf")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                if (FileCache.cacheFile(this, receiptFile) == null) {
                    showToast(R.string.unable_to_download_receipt, Toast.LENGTH_SHORT);
                } else {
                    AppUtils.openPdf(receiptFile, this);
                }
            } else {
                openReceiptViewer(receiptFile.getAbsolutePath());
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void syncStatusChanged(SyncStateEvent status) {
        // Handle the sync status change on the UI thread
        runOnUiThread(new ExpenseDetailUpdater(this, status));
    }

    /**
     * Wraps the dialog and the delayed runnable in an ExpenseLoadListener.
     */
    private ResultCallback createCancelListener(ProgressDialog progressDialog, Runnable callback) {
        return new ExpenseLoadListener(this, progressDialog, callback);
    }

    /**
     * Duplicates are skipped by contains, which compares with equals.
     */
    private void addListener(ResultCallback listener) {
        if (listeners == null) {
            listeners = new ArrayList<ResultCallback>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Result hook for the listeners list; success reports whether the awaited work succeeded.
     */
    interface ResultCallback {
        public void onResult(boolean success);
    }
}
