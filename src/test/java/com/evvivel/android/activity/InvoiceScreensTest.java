/*
 * Robolectric tests for invoices, estimates, payments and emails, together with static
 * screen-walking helpers that ExpenseScreensTest also imports. The setup signs in, creates a
 * client on the server, saves a local client tied to it by client_id, and writes a 5% tax, the
 * staff name and a system row straight into the provider. follow records the started intent and
 * the controller in static fields, and each later follow overwrites them. For that reason a test
 * copies started before opening another screen whenever it must hand a result back with returnTo.
 * Each test checks what the screens show, then runs a sync and checks the server account.
 */
package com.evvivel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.ServerTestBase;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Estimate;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.model.InvoiceEstimateBase;
import com.evvivel.android.model.Line;
import com.evvivel.android.payments.PaymentAmountActivity;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.view.AddLineDialog;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The invoice jobs from the home screen, signed in to a stand-in account whose client, tax and
 * company details are in the provider, as the first sync leaves them.
 */
public class InvoiceScreensTest extends ServerTestBase {
    /**
     * Shared by the helpers and the tests. The fields are set anew before each test.
     */
    ContentResolver resolver;
    Client client;
    /**
     * The server id of the client, written into the local client's client_id and into the XML of
     * server-side invoices.
     */
    int serverClientId;

    @Before
    public void signedInWithAClientAndATax() {
        signInOnDevice();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The "1" here matches the staff row updated below with "staff_id = 1", so that row is the
        // signed-in user's.
        android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()).setUserData(
                EvviVelApplication.getInstance().getSession().getAccount(), "staff_id", "1");
        serverClientId = account.add("client", "<organization>Acme Ltd</organization><email>ann@acme.test</email>");
        client = new Client();
        client.setOrganization("Acme Ltd");
        client.setEmail("ann@acme.test");
        client.setCurrencyCode("USD");
        // save returns the local row id. It is used to set client_id by hand and to reload the
        // client.
        int clientRow = client.save(resolver);
        ContentValues values = new ContentValues();
        values.put("client_id", serverClientId);
        resolver.update(EvvivelContract.Client.CONTENT_URI, values, "_id = " + clientRow, null);
        // The client is reloaded so that it carries the client_id written by the update.
        client = Client.loadById(resolver, clientRow);
        values = new ContentValues();
        values.put("name", "GST");
        values.put("rate", "5");
        // This is the only tax in the provider, so the tax picker's first row is this 5% tax,
        // which addItem picks.
        resolver.insert(EvvivelContract.Tax.CONTENT_URI, values);
        values = new ContentValues();
        values.put("first_name", "Olive");
        values.put("last_name", "Owner");
        resolver.update(EvvivelContract.Staff.CONTENT_URI, values, "staff_id = 1", null);
        values = new ContentValues();
        values.put("country", "United States");
        values.put("currency_code", "USD");
        resolver.insert(EvvivelContract.System.CONTENT_URI, values);
    }

    /** The intent and the controller of the last screen followed. */
    static Intent started;
    static ActivityController<?> controller;

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started screen can be followed only
        // once. When nothing was started the result is null.
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen is visible and its views
        // exist.
        ActivityController<T> next = Robolectric.buildActivity(type, started).setup();
        // The controller is kept so that a test can later pause and resume this screen to make it
        // reload.
        controller = next;
        return next.get();
    }

    /** Hands the result of a screen to the one that started it. */
    static void returnTo(Activity caller, Intent request, Activity callee) {
        // The result code and intent are the ones the callee set. The request must be the exact
        // intent the caller started, which is why tests copy started right after follow.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Taps the row of the dialog that shows the text. */
    static void tap(Dialog dialog, String text) {
        // The matching TextView often has no listener of its own, so the loop climbs to the
        // nearest ancestor that has one.
        View row = find(dialog.getWindow().getDecorView(), text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Idling runs the work the click posted, such as opening the next dialog or screen.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order: the first exact text match wins, and null means no view
     * in the subtree shows the text.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Adds an item line through the line dialog, with the first tax of the tax picker. A cost with
     * a decimal mark is set whole; one of bare digits is typed key by key, as a keyboard enters cents.
     */
    static void addItem(InvoiceEstimateEditActivity edit, String name, String cost, String quantity, boolean taxed) {
        (edit.lineItemsSection.getChildCount() == 0 ? edit.addLineEmptySpinner : edit.addLineSpinner).setSelection(1);
        // Which add-line spinner is used depends on whether the invoice already has lines.
        // Selecting position 1 opens the AddLineDialog, which idling shows.
        ShadowLooper.idleMainLooper();
        AddLineDialog dialog = (AddLineDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
        // After position 1 is chosen in the dialog's own spinner, idling lets the dialog update
        // its fields before they are filled.
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        EditText rate = (EditText) dialog.findViewById(R.id.task_rate);
        // A cost with a decimal mark is set as text. Bare digits go key by key through
        // dispatchKeyEvent.
        if (cost.contains(".")) {
            rate.setText(cost);
        } else {
            for (char key : cost.toCharArray()) {
                // KEYCODE_0 plus the digit gives that digit's key code. "1250" sends the keys 1,
                // 2, 5, 0, which the rate test expects to read as 12.50.
                rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + key - '0'));
            }
        }
        ((EditText) dialog.findViewById(R.id.hours)).setText(quantity);
        if (taxed) {
            dialog.findViewById(R.id.tax_row).performClick();
            // The tax picker is started for result from the edit screen. follow stores its request
            // in started, which returnTo then uses.
            TaxPickerActivity picker = follow(edit, TaxPickerActivity.class);
            ((ViewGroup) picker.findViewById(R.id.tax_list)).getChildAt(0).performClick();
            picker.findViewById(R.id.done).performClick();
            returnTo(edit, started, picker);
        }
        // The right button adds the line, and idling lets the editor redraw its lines.
        dialog.findViewById(R.id.button_right).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** An invoice or estimate for the client, stored as the sync leaves one, with a line of 2 × 50. */
    <T extends InvoiceEstimateBase> T stored(T document) throws Exception {
        // The document is given the local client and one line of 2 × 50. Totals are calculated
        // before the save, so the stored total is 100.
        document.setClient(client);
        Line line = new Line();
        line.setName("Design");
        line.setType("Item");
        line.setUnitCost(new BigDecimal("50"));
        line.setQuantity(new BigDecimal("2"));
        document.addLine(resolver, line);
        document.calculateTotals();
        document.save(resolver);
        return document;
    }

    Invoice storedInvoice(Integer serverId) throws Exception {
        // A null server id leaves the invoice without one, as in the unsent-invoice card test.
        Invoice invoice = new Invoice(resolver, 1, "USD");
        invoice.setInvoiceId(serverId);
        return stored(invoice);
    }

    /** Home, the estimate list, and the estimate's row. */
    EstimateDetailActivity openEstimateFromHome() throws Exception {
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.home_estimates).performClick();
        EstimateListActivity list = follow(home, EstimateListActivity.class);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The list fills after setup, so the test waits for a row. It then opens position 0, which
        // is the only stored document in these tests.
        idleUntil(() -> rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return follow(list, EstimateDetailActivity.class);
    }

    /** Home, the invoice list, and the invoice's row. */
    InvoiceDetailActivity openFromHome() throws Exception {
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.home_invoices).performClick();
        InvoiceListActivity list = follow(home, InvoiceListActivity.class);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The list fills after setup. Position 0 is opened.
        idleUntil(() -> rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return follow(list, InvoiceDetailActivity.class);
    }

    @Test
    public void anInvoiceWithTwoLinesAndATaxShowsItsTotalsAndReachesTheStandIn() throws Exception {
        account.add("invoice", "<client_id>" + serverClientId + "</client_id>");
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.home_invoices).performClick();
        InvoiceListActivity list = follow(home, InvoiceListActivity.class);
        shadowOf(list).clickMenuItem(R.id.add);
        InvoiceEditActivity edit = follow(list, InvoiceEditActivity.class);
        // started is copied now, because addItem's follow of the tax picker overwrites it.
        Intent editRequest = started;
        // the server's next number
        idleUntil(() -> "000002".equals(edit.numberEdit.getText().toString()));

        ((Spinner) edit.findViewById(R.id.client_spinner)).setSelection(2);
        ShadowLooper.idleMainLooper();
        // The lines are 5.00 × 20 = 100, taxed, and 20.00 × 1 = 20, untaxed. That gives a subtotal
        // of 120, GST of 5% of 100 = 5, and a total of 125.
        addItem(edit, "Design", "5.00", "20.00", true);
        addItem(edit, "Hosting", "20.00", "1.00", false);
        edit.findViewById(R.id.menu_save).performClick();

        returnTo(list, editRequest, edit);
        InvoiceDetailActivity detail = follow(list, InvoiceDetailActivity.class);
        View design = ((ViewGroup) detail.findViewById(R.id.line_container)).getChildAt(0);
        assertEquals("20 ×", ((TextView) design.findViewById(R.id.line_hours)).getText().toString());
        assertEquals("$120.00", ((TextView) detail.findViewById(R.id.subtotal)).getText().toString());
        GridLayout rows = (GridLayout) detail.findViewById(R.id.subtotal_container);
        // In the subtotal grid, children 2 and 3 are the label and the amount of the first tax.
        assertEquals("GST - 5%", ((TextView) rows.getChildAt(2)).getText().toString());
        assertEquals("$5.00", ((TextView) rows.getChildAt(3)).getText().toString());
        assertEquals("$125.00", ((TextView) detail.findViewById(R.id.balance_total_amount)).getText().toString());

        runRequestedSync();
        // Index 1 is taken because index 0 is the invoice added to the server at the start of the
        // test.
        org.w3c.dom.Element sent = account.get("invoice", account.ids("invoice").get(1));
        assertEquals(2, sent.getElementsByTagName("line").getLength());
        assertEquals("125.00", sent.getElementsByTagName("amount").item(0).getTextContent());
    }

    @Test
    public void aRateTypedKeyByKeyBecomesTheLinesRate() {
        InvoiceEditActivity edit = Robolectric.buildActivity(InvoiceEditActivity.class).setup().get();
        addItem(edit, "Design", "1250", "2.00", false);
        // setScale(2) fixes the scale, so the typed cents compare as the text "12.50".
        assertEquals("12.50", edit.entity.getLines(resolver).get(0).getUnitCost().setScale(2).toPlainString());
    }

    @Test
    public void anInvoiceWithoutAClientShowsTheClientError() {
        InvoiceEditActivity edit = Robolectric.buildActivity(InvoiceEditActivity.class).setup().get();
        edit.findViewById(R.id.menu_save).performClick();
        // A failed save sets the error on the client field and writes no invoice row.
        assertEquals(edit.getString(R.string.client_is_required), edit.clientValue.getError().toString());
        android.database.Cursor invoices = resolver.query(EvvivelContract.Invoice.CONTENT_URI, null, null, null, null);
        assertEquals(0, invoices.getCount());
        invoices.close();
    }

    @Test
    public void aSearchAndAStatusFilterNarrowTheInvoiceList() throws Exception {
        // Two of the three numbers contain "000" and only one of those two is paid. The search
        // narrows the list to 2 rows, and the status filter narrows it to 1.
        for (String[] numberAndStatus : new String[][]{{"0001", "draft"}, {"0002", "paid"}, {"1003", "paid"}}) {
            Invoice invoice = new Invoice(resolver, 1, "USD");
            invoice.setNumber(numberAndStatus[0]);
            invoice.setStatus(numberAndStatus[1]);
            stored(invoice);
        }
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.home_invoices).performClick();
        InvoiceListActivity list = follow(home, InvoiceListActivity.class);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        idleUntil(() -> rows.getChildCount() == 3);

        shadowOf(list).clickMenuItem(R.id.search);
        list.searchMenuItem.expandActionView();
        ((android.widget.SearchView) list.searchMenuItem.getActionView()).setQuery("000", true);
        idleUntil(() -> rows.getChildCount() == 2);

        list.findViewById(R.id.refine_search_container).performClick();
        SearchFilterActivity filter = follow(list, SearchFilterActivity.class);
        Intent filterRequest = started;
        ((Spinner) filter.findViewById(R.id.invoice_status_spinner)).setSelection(7);
        ShadowLooper.idleMainLooper();
        filter.findViewById(R.id.filters_dated_after).performClick();
        android.app.DatePickerDialog after = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker counts months from zero, so month 2 appears as the third month in the
        // summary text checked below.
        after.updateDate(2025, 2, 31);
        after.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(filter).clickMenuItem(R.id.done);
        // The filter's result reaches the list through the request copied right after follow.
        returnTo(list, filterRequest, filter);
        idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("#0002", ((TextView) rows.getChildAt(0).findViewById(R.id.subtitle)).getText().toString());
        assertEquals("after 2025-03-31, Paid", ((TextView) list.findViewById(R.id.refine_search_text)).getText().toString());
    }

    @Test
    public void anEmailSentFromTheInvoiceReachesTheStandIn() throws Exception {
        int serverId = account.add("invoice", "<client_id>" + serverClientId + "</client_id>");
        storedInvoice(serverId);
        InvoiceDetailActivity detail = openFromHome();
        detail.findViewById(R.id.more_actions).performClick();
        tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.send_invoice));
        EmailEditorActivity email = follow(detail, EmailEditorActivity.class);
        assertEquals("Subject", ((EditText) email.findViewById(R.id.subject_value)).getHint().toString());
        email.findViewById(R.id.send).performClick();
        idleUntil(email::isFinishing);
        // Exactly one entry is recorded. Its first field holds the method name and its fourth
        // holds the invoice's server id.
        assertEquals(1, account.outbox.size());
        assertEquals("invoice.sendByEmail", account.outbox.get(0)[0]);
        assertEquals(Integer.toString(serverId), account.outbox.get(0)[3]);
    }

    @Test
    public void theInvoicePdfOpensInAViewerThroughTheFileProvider() throws Exception {
        storedInvoice(account.add("invoice", "<client_id>" + serverClientId + "</client_id><number>0042</number>"));
        InvoiceDetailActivity detail = openFromHome();
        Intent view = viewPdf(detail);
        assertEquals("application/pdf", view.getType());
        // The PDF is handed over as a content Uri, which the resolver can open directly.
        assertEquals("content", view.getData().getScheme());
        // ISO-8859-1 maps each byte to one character, so the binary PDF becomes a string that
        // startsWith and contains can search.
        String pdf = new String(resolver.openInputStream(view.getData()).readAllBytes(), "ISO-8859-1");
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Invoice 0042"));
    }

    /** Taps View PDF in the detail's actions; the viewer's intent, once the PDF is made. */
    private static Intent viewPdf(Activity detail) throws InterruptedException {
        detail.findViewById(R.id.more_actions).performClick();
        tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.view_pdf));
        // The PDF is made before the viewer starts, so the test waits until a start is recorded.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }

    @Test
    public void aRecordedPaymentLowersTheOutstandingAmount() throws Exception {
        storedInvoice(account.add("invoice", "<client_id>" + serverClientId + "</client_id>"
                + "<lines><line><type>Item</type><name>Design</name><unit_cost>50</unit_cost><quantity>2</quantity></line></lines>"));
        InvoiceDetailActivity detail = openFromHome();
        // The detail's controller is copied before the follow to the payment screen overwrites it.
        ActivityController<?> detailScreen = controller;
        assertEquals("$100.00", ((TextView) detail.findViewById(R.id.amount)).getText().toString());
        detail.findViewById(R.id.more_actions).performClick();
        tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.record_payment));
        EnterPaymentActivity payment = follow(detail, EnterPaymentActivity.class);
        ((EditText) payment.findViewById(R.id.amount)).setText("40");
        payment.findViewById(R.id.save).performClick();
        assertTrue(payment.isFinishing());
        // Pausing and resuming the detail makes it reload the invoice. The outstanding amount
        // becomes 100 − 40 = 60.
        detailScreen.pause().resume();
        assertEquals("$60.00", ((TextView) detail.findViewById(R.id.amount)).getText().toString());
        assertEquals("$40.00", ((TextView) detail.findViewById(R.id.amount_paid)).getText().toString());

        runRequestedSync();
        org.w3c.dom.Element sent = account.get("payment", account.ids("payment").get(0));
        // compareTo ignores scale, so any written form of 40 passes.
        assertEquals(0, new BigDecimal("40").compareTo(new BigDecimal(sent.getElementsByTagName("amount").item(0).getTextContent())));
    }

    @Test
    public void aCardPaymentOnAnUnsentInvoiceStartsOnceTheSyncGivesItsServerId() throws Exception {
        // The card gateway and state set on the account are read by the initial sync task. The
        // test waits until the session reports card payments as enabled.
        account.card.gatewayId = "gw" + account.subdomain;
        account.card.accountState = "active";
        EvviVelApplication.getInstance().getSession().getInitialSyncTask().execute();
        idleUntil(() -> EvviVelApplication.getInstance().getSession().isCardPaymentsEnabled());
        storedInvoice(null);
        InvoiceDetailActivity detail = openFromHome();
        detail.findViewById(R.id.cta_button).performClick();
        // the tap on the screen's own Pay by card button is reported
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(detail).getHits();
        assertEquals("Invoice Detail", hits.get(hits.size() - 1).get("&cd"));
        assertEquals("Cta Button", hits.get(hits.size() - 1).get("&ea"));
        // A pending callback shows that the detail is waiting for the invoice's server id. The
        // sync supplies that id, after which the payment amount screen starts and the callback
        // list is empty again.
        idleUntil(() -> !detail.callbacks.isEmpty());
        runRequestedSync();
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(PaymentAmountActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.callbacks.isEmpty());
    }

    @Test
    public void deletedPaymentsLeaveTheStandInAndTheInvoice() throws Exception {
        int serverId = account.add("invoice", "<client_id>" + serverClientId + "</client_id>"
                + "<lines><line><type>Item</type><name>Design</name><unit_cost>50</unit_cost><quantity>2</quantity></line></lines>");
        // The server payment and the local payment row are linked by payment_id. The local row
        // points to the invoice's local record id, and the invoice is marked as 40 paid.
        int serverPayment = account.add("payment", "<invoice_id>" + serverId + "</invoice_id><amount>40</amount>");
        Invoice invoice = new Invoice(resolver, 1, "USD");
        invoice.setInvoiceId(serverId);
        invoice.setPaid(new BigDecimal("40"));
        ContentValues payment = new ContentValues();
        payment.put("payment_id", serverPayment);
        payment.put("invoice_id", stored(invoice).getRecordId());
        payment.put("amount", "40");
        resolver.insert(EvvivelContract.Payment.CONTENT_URI, payment);
        InvoiceDetailActivity detail = openFromHome();
        detail.findViewById(R.id.more_actions).performClick();
        tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.delete_payments));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // The deletion finishes after further looper work, so the test waits for a zero paid
        // amount. The amount then shows the full 100 again.
        idleUntil(() -> detail.invoice.getPaid().signum() == 0);
        assertEquals(0, account.ids("payment").size());
        assertEquals("$100.00", ((TextView) detail.findViewById(R.id.amount)).getText().toString());
        android.database.Cursor payments = resolver.query(EvvivelContract.Payment.CONTENT_URI, null, null, null, null);
        assertEquals(0, payments.getCount());
        payments.close();
    }

    @Test
    public void aDeletedInvoiceLeavesTheProviderAndTheStandIn() throws Exception {
        int serverId = account.add("invoice", "<client_id>" + serverClientId + "</client_id>");
        ContentValues synced = new ContentValues();
        // state_create is cleared, so the invoice is treated as already on the server, and the
        // sync after the delete is expected to remove it there.
        synced.put("state_create", 0);
        resolver.update(EvvivelContract.Invoice.CONTENT_URI, synced, "_id = " + storedInvoice(serverId).getRecordId(), null);
        InvoiceDetailActivity detail = openFromHome();
        detail.findViewById(R.id.more_actions).performClick();
        tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.delete_invoice));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        assertTrue(detail.isFinishing());
        // Deleting moves the row out of the active folder. No active invoices remain.
        android.database.Cursor active = resolver.query(EvvivelContract.Invoice.CONTENT_URI, null, "folder = 'active'", null, null);
        assertEquals(0, active.getCount());
        active.close();
        runRequestedSync();
        assertEquals(0, account.ids("invoice").size());
    }

    @Test
    public void anEstimateIsCreatedWithItsLines() {
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(R.id.home_estimates).performClick();
        EstimateListActivity list = follow(home, EstimateListActivity.class);
        shadowOf(list).clickMenuItem(R.id.add);
        EstimateEditActivity edit = follow(list, EstimateEditActivity.class);
        // started is copied before the addItem calls. They add no tax, so nothing overwrites it in
        // this test, but the pattern is the same as in the invoice test.
        Intent editRequest = started;
        ((Spinner) edit.findViewById(R.id.client_spinner)).setSelection(2);
        ShadowLooper.idleMainLooper();
        // 50 × 2 + 20 × 1 = 120, the amount checked on the detail.
        addItem(edit, "Design", "50.00", "2.00", false);
        addItem(edit, "Hosting", "20.00", "1.00", false);
        edit.findViewById(R.id.menu_save).performClick();

        returnTo(list, editRequest, edit);
        EstimateDetailActivity detail = follow(list, EstimateDetailActivity.class);
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.line_container)).getChildCount());
        assertEquals("$120.00", ((TextView) detail.findViewById(R.id.amount)).getText().toString());
    }

    @Test
    public void anAcceptedEstimateIsAcceptedOnTheStandIn() throws Exception {
        int serverId = account.add("estimate", "<client_id>" + serverClientId + "</client_id>");
        Estimate estimate = new Estimate(resolver, 1, "USD");
        estimate.setServerId(serverId);
        stored(estimate);
        EstimateDetailActivity detail = openEstimateFromHome();
        detail.findViewById(R.id.more_actions).performClick();
        tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.accept_estimate));
        // Acceptance reaches the server before the local status turns to accepted. The call to
        // action then offers conversion.
        idleUntil(() -> "accepted".equals(detail.estimate.getStatus()));
        assertEquals("accepted", account.get("estimate", serverId).getElementsByTagName("status").item(0).getTextContent());
        assertEquals(detail.getString(R.string.convert_to_invoice), ((TextView) detail.findViewById(R.id.cta_button)).getText().toString());
    }

    @Test
    public void anEstimateConvertsToAnInvoiceWithItsLines() throws Exception {
        stored(new Estimate(resolver, 1, "USD"));
        EstimateDetailActivity detail = openEstimateFromHome();
        detail.findViewById(R.id.more_actions).performClick();
        tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.convert_to_invoice));
        // Converting opens the new invoice's detail. It carries the estimate's one line, 2 × 50 =
        // 100.
        InvoiceDetailActivity invoice = follow(detail, InvoiceDetailActivity.class);
        TextView line = (TextView) ((ViewGroup) invoice.findViewById(R.id.line_container)).getChildAt(0).findViewById(R.id.line_description);
        assertEquals("Design", line.getText().toString());
        assertEquals("$100.00", ((TextView) invoice.findViewById(R.id.balance_total_amount)).getText().toString());
    }

    @Test
    public void anEstimateEmailToAPickedContactReachesTheStandIn() throws Exception {
        int serverId = account.add("estimate", "<client_id>" + serverClientId + "</client_id>");
        com.evvivel.android.model.Contact bob = new com.evvivel.android.model.Contact();
        bob.setEmail("bob@acme.test");
        // The new contact is saved with the client. The update then sets contact_id to 7 on every
        // contact row, because the where clause is null.
        client.addNewContact(bob);
        client.save(resolver);
        ContentValues values = new ContentValues();
        values.put("contact_id", 7);
        resolver.update(EvvivelContract.Contact.CONTENT_URI, values, null, null);
        Estimate estimate = new Estimate(resolver, 1, "USD");
        estimate.setServerId(serverId);
        stored(estimate);
        EstimateDetailActivity detail = openEstimateFromHome();
        detail.findViewById(R.id.more_actions).performClick();
        tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.send_estimate));
        EmailEditorActivity email = follow(detail, EmailEditorActivity.class);
        email.findViewById(R.id.to_row).performClick();
        ContactPickerActivity picker = follow(email, ContactPickerActivity.class);
        Intent pickRequest = started;
        ArrayList<View> found = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(found, "bob@acme.test", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        shadowOf(picker).clickMenuItem(R.id.done);
        returnTo(email, pickRequest, picker);
        email.findViewById(R.id.send).performClick();
        idleUntil(email::isFinishing);
        // the client itself (0) stays picked beside Bob
        assertEquals("7", account.get("estimate", serverId).getElementsByTagName("contact_id").item(1).getTextContent());
        assertEquals("estimate.sendByEmail", account.outbox.get(0)[0]);
        assertEquals(Integer.toString(serverId), account.outbox.get(0)[3]);
    }

    @Test
    public void theEstimatePdfOpensInAViewer() throws Exception {
        Estimate estimate = new Estimate(resolver, 1, "USD");
        estimate.setServerId(account.add("estimate", "<client_id>" + serverClientId + "</client_id><number>E-7</number>"));
        stored(estimate);
        EstimateDetailActivity detail = openEstimateFromHome();
        Intent view = viewPdf(detail);
        String pdf = new String(resolver.openInputStream(view.getData()).readAllBytes(), "ISO-8859-1");
        assertTrue(pdf, pdf.contains("Estimate E-7"));
    }

    @Test
    public void anInvoiceGeneratedFromTwoTimeEntriesCarriesTheirLines() throws Exception {
        // The project rate is 80. The entries of 2 hours and 1.5 hours give 160 + 120 = 280, the
        // total checked on the detail.
        int project = account.add("project", "<name>Website</name><client_id>" + serverClientId + "</client_id><rate>80</rate>");
        int layout = account.add("time_entry", "<project_id>" + project + "</project_id><hours>2</hours><date>2026-01-05</date><notes>Layout</notes>");
        int fixes = account.add("time_entry", "<project_id>" + project + "</project_id><hours>1.5</hours><date>2026-01-06</date><notes>Fixes</notes>");
        ContentValues values = new ContentValues();
        values.put("project_id", project);
        values.put("client_id", client.getRowId());
        values.put("name", "Website");
        // The last path segment of the inserted Uri is the local project row id that the generate
        // screen takes.
        String projectRow = resolver.insert(EvvivelContract.Project.CONTENT_URI, values).getLastPathSegment();

        // As the project screen starts it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GenerateInvoiceActivity.class)
                .putExtra("client_id", client.getRowId()).putExtra("project_id", Integer.parseInt(projectRow));
        GenerateInvoiceActivity generate = Robolectric.buildActivity(GenerateInvoiceActivity.class, start).setup().get();
        generate.findViewById(R.id.next).performClick();
        GenerateInvoiceFormatDetailActivity format = follow(generate, GenerateInvoiceFormatDetailActivity.class);
        format.findViewById(R.id.create).performClick();
        // Creating the invoice starts the editor after further looper work, so the test waits for
        // that start.
        idleUntil(() -> shadowOf(format).peekNextStartedActivity() != null);
        InvoiceEditActivity edit = follow(format, InvoiceEditActivity.class);
        // The request is copied so that the editor's result can be handed back to the format
        // screen.
        Intent editRequest = started;
        assertEquals(2, edit.lineItemsSection.getChildCount());
        edit.findViewById(R.id.menu_save).performClick();

        returnTo(format, editRequest, edit);
        InvoiceDetailActivity detail = follow(format, InvoiceDetailActivity.class);
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.line_container)).getChildCount());
        assertEquals("$280.00", ((TextView) detail.findViewById(R.id.balance_total_amount)).getText().toString());

        runRequestedSync();
        assertEquals(1, account.ids("invoice").size());
        // After the sync, each time entry must be marked as billed on the server.
        for (int entry : new int[]{layout, fixes}) {
            assertEquals("1", account.get("time_entry", entry).getElementsByTagName("billed").item(0).getTextContent());
        }
    }
}
