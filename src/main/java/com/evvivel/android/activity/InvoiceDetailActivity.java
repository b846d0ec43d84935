/*
 * Shows one invoice and runs the actions on it. onCreate reads the local id and an optional
 * PaymentContext. Each onResume registers on the bus, calls reloadInvoice and then refreshViews,
 * which draws the screen through bindModel. Sync state events reach InvoiceDetailSyncStateRunnable
 * on the UI thread. That runnable clears paymentContext, reloads the invoice when a sync stops and
 * tells every InvoiceCallback in callbacks. The listener and callback classes in this package read
 * and call the package-private fields and final methods here, so invoice must stay loaded while
 * they run.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.core.data.state.SyncFailedEvent;
import app.state.SyncStateEvent;
import app.task.CardReaderSyncTask;
import app.task.InvoicePdfTask;
import app.task.SendInvoiceMailTask;

import com.evvivel.android.R;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.payments.PaymentAmountActivity;
import com.evvivel.android.payments.PaymentContext;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.ActionItem;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.DateUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.util.PaymentChecks;
import com.evvivel.android.util.SyncRequester;
import com.evvivel.android.view.ActionDialog;
import com.evvivel.android.view.MessageDialog;
import com.evvivel.android.view.NotificationView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One invoice, by its local id ("id") or, after a card payment, by the server id in its
 * PaymentContext: lines, totals, what is paid and outstanding, and the actions on it (send by
 * email or mail, PDF, record or take a payment, delete its payments, delete it). Reloaded on every
 * resume and whenever a sync stops.
 */
public class InvoiceDetailActivity extends InvoiceEstimateBaseDetailActivity {

    /**
     * Told when a sync starts (true) or stops (false).
     */
    public interface InvoiceCallback {
        /**
         * Called on the UI thread by InvoiceDetailSyncStateRunnable, once per sync state change,
         * for as long as the callback stays in callbacks.
         */
        void onComplete(boolean force);
    }

    /**
     * Null until reloadInvoice finds the row; onResume finishes the activity when it stays null,
     * so every other method assumes it is set.
     */
    Invoice invoice;
    /**
     * Written from each SyncStateEvent by InvoiceDetailSyncStateRunnable.
     */
    boolean isSyncing;
    /**
     * From the launching intent and possibly null; InvoiceDetailSyncStateRunnable sets it back to
     * null on every sync state change, after which reloadInvoice uses only the stored values.
     */
    PaymentContext paymentContext;
    // A callback removes itself while the list is being told.
    List<InvoiceCallback> callbacks = new CopyOnWriteArrayList<InvoiceCallback>();
    NotificationView notificationView;
    SharedPreferences preferences;
    /**
     * -1 means no local id was passed; reloadInvoice replaces it with the found row's id.
     */
    private int localId;
    private TextView total, amountPaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default when the extra is absent, which sends reloadInvoice to the payment
        // context's server id instead.
        localId = getIntent().getIntExtra("id", -1);
        paymentContext = getIntent().getParcelableExtra("extra_payment_context");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (paymentContext != null) {
            // The card payment and the invoice it changed come with the sync.
            SyncRequester.requestIncrementalSync();
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The grid holding the total and paid rows, which onDataBound hides while nothing is paid.
        lineItemsGrid = (android.support.v7.widget.GridLayout) findViewById(R.id.total_paid_container);
        total = (TextView) findViewById(R.id.total);
        amountPaid = (TextView) findViewById(R.id.amount_paid);
        notificationView = (NotificationView) findViewById(R.id.notification_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sync events reach this activity only between here and cleanUpOnPause; the reload right
        // after picks up changes made while it was paused.
        registerBus();
        reloadInvoice();
        // Neither the local id nor the context's server id matched a row; return so refreshViews
        // never runs with a null invoice.
        if (invoice == null) {
            showToast(String.format(getString(R.string.loading_error), getString(R.string.invoice)), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        refreshViews();
    }

    @Override
    protected void cleanUpOnPause() {
        unregisterBus();
    }

    @com.squareup.otto.Subscribe
    public void syncStatusChanged(SyncStateEvent state) {
        // Otto delivers on the posting thread, so the state is applied on the UI thread, where the
        // fields and views are touched.
        runOnUiThread(new InvoiceDetailSyncStateRunnable(this, state));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit opens the editor by local record id; every item, edit included, still goes to
        // super, whose result is returned.
        if (item.getItemId() == R.id.edit) {
            Intent intent = new Intent(this, InvoiceEditActivity.class);
            intent.putExtra("id", invoice.getRecordId());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * The invoice
     */

    final void reloadInvoice() {
        // The local id wins; the context's invoiceId is the server id, used when the screen is
        // opened after a card payment with no local id.
        if (localId != -1) {
            invoice = Invoice.findById(getContentResolver(), localId);
        } else if (paymentContext != null) {
            invoice = Invoice.findByInvoiceId(getContentResolver(), paymentContext.invoiceId);
        }
        if (invoice != null) {
            // For example, opened with only the server id, localId becomes the row's id, so after
            // a sync clears paymentContext the next reload still finds the invoice by local id.
            localId = invoice.getRecordId();
            // The tax and discount rows come from the lines.
            invoice.getLines(getContentResolver());
            invoice.calculateTotals();
            // Until a sync stops (which drops the context), the invoice is as the card payment left it.
            if (paymentContext != null && paymentContext.updatedPaid != null) {
                invoice.setPaid(paymentContext.updatedPaid);
                invoice.setAmountOutstanding(paymentContext.updatedAmountOutstanding);
                invoice.setStatus(paymentContext.updatedStatus);
            }
        }
    }

    final void refreshViews() {
        bindModel(invoice);
    }

    @Override
    protected void onDataBound() {
        final String currencyCode = invoice.getCurrencyCode();
        // The headline amount and the balance row both show the outstanding amount, not the total.
        amount.setText(CurrencyUtils.formatCurrency(invoice.getAmountOutstanding(), currencyCode));
        amountSubheading.setText(getString(R.string.outstanding_currency, currencyCode));
        balanceTotalAmount.setText(CurrencyUtils.formatCurrency(invoice.getAmountOutstanding(), currencyCode));
        total.setText(CurrencyUtils.formatCurrency(invoice.getTotal(), currencyCode));
        amountPaid.setText(CurrencyUtils.formatCurrency(invoice.getPaid(), currencyCode));
        // Total and paid are shown once something is paid.
        lineItemsGrid.setVisibility(invoice.getPaid().signum() > 0 ? View.VISIBLE : View.GONE);
        // Only the status "draft" gets the unbilled ribbon; any other status, null included, gets
        // the sent ribbon.
        statusRibbon.setImageResource("draft".equals(invoice.getStatus())
                ? R.drawable.status_ribbon_unbilled : R.drawable.status_ribbon_sent);
        // The same check as onClickPrimaryCTA, so the label matches what a tap does unless card
        // availability changes in between.
        ctaButton.setText(isCardPaymentAvailable() ? R.string.pay_by_card : R.string.record_payment);

        if (AppUtils.shouldShowReaderAnnouncement(this)) {
            notificationView.setNotificationTitle(getString(R.string.card_reader_announcement));
            notificationView.setNotificationViewListener(new CardReaderNotificationListener(this));
            notificationView.show();
            // The banner shows for a while, then counts as seen.
            notificationView.postDelayed(new InvoiceDetailMarkShownRunnable(this, "hasSeenReaderAnnouncement"), 5000);
        }

    }

    @Override
    protected Integer getModelId() {
        // Once onResume has passed, this is the found row's id, never -1.
        return localId;
    }

    /**
     * The server id, once the invoice has one.
     */
    @Override
    protected void setModelId(Integer id) {
        // Needs invoice already loaded; it stores the server id on it.
        invoice.setInvoiceId(id);
    }

    @Override
    protected String getDocumentTypeName() {
        return "invoice_id";
    }

    @Override
    protected Uri getShareUri() {
        return invoice.getInvoiceUri();
    }

    private boolean isCardPaymentAvailable() {
        // Evaluated afresh on each call (binding, the more-actions menu, the CTA tap), so the
        // answer can differ between them.
        return PaymentChecks.isCardPaymentAvailable(getSession(), getContentResolver());
    }

    /*
     * Actions
     */

    public void onClickMoreActions(View view) {
        onViewClicked(view);
        // Entries in fixed order; pay by card appears only when card payment is available, and
        // delete payments only when paid is above zero (signum > 0).
        ArrayList<ActionDialog.ActionItem> actions = new ArrayList<ActionDialog.ActionItem>();
        actions.add(new ActionDialog.ActionItem(R.string.send_invoice, R.drawable.ic_envelope_blue, new SendInvoiceMenuListener(this)));
        actions.add(new ActionDialog.ActionItem(R.string.send_by_snail_mail, R.drawable.ic_envelope_blue, new InvoiceActionMenuListener(this)));
        actions.add(new ActionDialog.ActionItem(R.string.view_pdf, R.drawable.ic_invoice, new InvoiceViewPdfListener(this)));
        actions.add(new ActionDialog.ActionItem(R.string.record_payment, R.drawable.ic_dollar_bubble, new InvoiceDetailRecordPaymentListener(this)));
        if (isCardPaymentAvailable()) {
            actions.add(new ActionDialog.ActionItem(R.string.pay_by_card, R.drawable.ic_credit_card_blue, new PayByCardClickListener(this)));
        }
        if (invoice.getPaid().signum() > 0) {
            actions.add(new ActionDialog.ActionItem(R.string.delete_payments, R.drawable.ic_trash, new DeletePaymentsMenuListener(this)));
        }
        actions.add(new ActionDialog.ActionItem(R.string.delete_invoice, R.drawable.ic_trash, new DeleteInvoiceMenuListener(this)));
        ActionDialog dialog = new ActionDialog(this, actions);
        dialog.setTitle(R.string.more_actions_menu_item);
        dialog.addDefaultCancelButton();
        dialog.show();
    }

    public void onClickPrimaryCTA(View view) {
        if (isCardPaymentAvailable()) {
            onClickPayByCreditCard(view);
        } else {
            onClickRecordPayment(view);
        }
    }

    public void onClickRecordPayment(View view) {
        onViewClicked(view);
        Intent intent = new Intent(this, EnterPaymentActivity.class);
        // The payment screen takes the local record id, not the server id.
        intent.putExtra("id", invoice.getRecordId());
        startActivity(intent);
    }

    public void onClickViewPdf(View view) {
        onViewClicked(view);
        // Network comes first: offline, the missing server id is not even checked.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.no_network_connection, Toast.LENGTH_SHORT);
        } else if (invoice.getInvoiceId() == null) {
            // Not on the server yet: send it, and try again when the user confirms.
            SyncRequester.requestUploadSync();
            showErrorDialog(getString(R.string.invoice_not_synced), true, new DownloadPdfRunnable(this));
        } else {
            downloadInvoicePdf();
        }
    }

    final void downloadInvoicePdf() {
        // Reloaded so the task gets the server id a sync may have stored since the screen was
        // bound, such as after the not-synced dialog.
        reloadInvoice();
        // Indeterminate and not cancelable; the callback is given the dialog to dismiss.
        ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.downloading_pdf), true, false);
        ProgressDialogCallback callback = new ProgressDialogCallback();
        callback.setProgressDialog(dialog);
        new InvoicePdfTask(this, callback).execute(invoice);
    }

    /**
     * A card payment first refreshes the account's card-payment state, and needs the invoice on
     * the server: before it is, the payment waits for the sync to bring its server id.
     */
    public void onClickPayByCreditCard(View view) {
        onViewClicked(view);
        fetchRemoteInvoice();
    }

    final void fetchRemoteInvoice() {
        // Not cancelable; the dialog goes through InvoiceDetailDownloadCallback to
        // onInvoiceLoaded, which dismisses it or hands it on.
        ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.payment_processing_please_wait), true, false);
        CardReaderSyncTask<Void, Void> task = getSession().getInitialSyncTask();
        task.setCallback(new InvoiceDetailDownloadCallback(this, dialog));
        task.execute();
    }

    final void onInvoiceLoaded(ProgressDialog dialog) {
        // With a pending payment the payment starts at once. Otherwise a PaymentCompleteCallback
        // joins callbacks, is told of every later sync state change and keeps the dialog open. An
        // upload sync is then requested.
        if (invoice.getPendingPayment() != null) {
            dialog.dismiss();
            startPayment();
        } else {
            callbacks.add(new PaymentCompleteCallback(this, dialog, new StartPaymentRunnable(this)));
            SyncRequester.requestUploadSync();
        }
    }

    /**
     * The card-payment state could not be fetched: offered again.
     */
    @com.squareup.otto.Subscribe
    public void syncFailed(SyncFailedEvent event) {
        // Delivered only while registered on the bus, between onResume and cleanUpOnPause.
        showErrorDialog(getString(R.string.payment_state_failed), true, new InvoiceDetailRunnable(this));
    }

    final void startPayment() {
        Intent intent = new Intent(this, PaymentAmountActivity.class);
        // The whole invoice goes as the extra, including any paid, outstanding and status values
        // reloadInvoice took from the payment context.
        intent.putExtra("extra_invoice", invoice);
        startActivity(intent);
    }

    final void removeCallback(InvoiceCallback callback) {
        // Safe to call while InvoiceDetailSyncStateRunnable iterates, since a CopyOnWriteArrayList
        // iterator walks a snapshot.
        callbacks.remove(callback);
    }

    /**
     * Sending by mail: asks first, as the post costs the account.
     */
    final void showReminderDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(getString(R.string.send_by_snail_mail));
        dialog.setMessage(getString(R.string.send_by_snail_mail_message));
        dialog.setPositiveButton(getString(R.string.positive), new InvoiceDetailConfirmListener(this));
        dialog.setNegativeButton(getString(R.string.negative), new SnailMailDismissListener(this));
        dialog.show();
    }

    final void ensureInvoiceSynced() {
        // With no server id yet, nothing is sent; an upload sync is requested and the user is
        // told, so sending must be tried again later.
        if (invoice.getInvoiceId() == null) {
            SyncRequester.requestUploadSync();
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(getString(R.string.invoice_not_synced));
            dialog.setPositiveButton(getString(R.string.OK), new InvoiceDetailOkListener(this));
            dialog.show();
            return;
        }
        ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.calling_the_internet), true, false);
        // The mail task is addressed by server id; the callback gets the progress dialog to
        // dismiss.
        new SendInvoiceMailTask(getSession().getApi(), new InvoiceSendCallback(this, dialog)).execute(invoice.getInvoiceId());
    }

    final void reportSendFailure(String message) {
        FreshLog.logWarning(TAG, "Sending invoice " + invoice.getInvoiceId() + " by mail failed: " + message);
    }

    final void confirmDeletePayments() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(getString(R.string.delete_payments));
        dialog.setMessage(getString(R.string.delete_payments_message));
        dialog.setPositiveButton(getString(R.string.positive), new InvoiceDetailDeletePaymentsListener(this));
        dialog.setNegativeButton(getString(R.string.negative), new InvoiceDetailDismissListener(this));
        dialog.show();
    }

    final void confirmDeleteInvoice() {
        ActionItem action = new ActionItem(R.string.delete_invoice_dialog_title, R.string.delete_invoice_dialog_msg,
                new InvoiceDetailFinisher(this));
        showConfirmDialog(getString(R.string.delete_invoice_denied), action);
    }

    /**
     * A soft delete: the row moves to the "deleted" folder and the upload sync deletes it on the
     * server.
     */
    final void deleteInvoice() {
        ContentValues values = new ContentValues();
        // The row is matched by its local _id; the change date is stored in epoch seconds.
        values.put("state_delete", 1);
        values.put("state_change_date", DateUtils.toEpochSeconds(new Date()));
        values.put("folder", "deleted");
        getContentResolver().update(EvvivelContract.Invoice.CONTENT_URI, values, "_id = ?",
                new String[] { Integer.toString(invoice.getRecordId()) });
    }
}
