/*
 * Drives card payments end to end against the test server from ServerTestBase, along with the
 * owner's KYC flow and the home-screen reminders about the card reader. Setup turns card payments
 * on for the signed-in account, creates a client and a 100.00 invoice on the server, and attaches
 * a simulated reader. The helpers chain together: enterAmount types the keypad digits, checkout
 * opens CheckoutActivity from the amount screen's next intent and plugs the reader in,
 * awaitTransaction reads what the server recorded, and awaitSignature waits for the signature
 * screen. Results arrive asynchronously, so each step polls with idleUntil rather than asserting
 * at once. The KYC and reminder tests read status strings that the initial sync writes to the
 * default shared preferences.
 */
package com.evvivel.android.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.ServerTestBase;
import com.evvivel.android.activity.DemoInvoiceDetailActivity;
import com.evvivel.android.activity.InvoiceDetailActivity;
import com.evvivel.android.activity.LaunchActivity;
import com.evvivel.android.activity.PaymentSuccessActivity;
import com.evvivel.android.activity.SignatureActivity;
import com.evvivel.android.activity.VirtualTerminalInterstitialActivity;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.provider.EvvivelContract;
import com.google.gson.JsonObject;
import com.landicorp.emv.comm.api.SimulatedReader;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Card payments from the amount screen, as InvoiceDetailActivity starts
 * it: a signed-in account with active card payments, and an invoice of 100.00 to its client; and
 * the owner's KYC.
 */
public class CardPaymentTest extends ServerTestBase {
    private EvviVelApplication app;
    private Invoice invoice;
    /**
     * Each run of signInWithAnInvoice reassigns app, invoice and reader, including the second run
     * after a logout, so the helpers always use the newest account's objects.
     */
    private SimulatedReader reader;

    @Before
    public void signInWithAnInvoice() throws Exception {
        app = (EvviVelApplication) RuntimeEnvironment.getApplication();
        // Signs in before the card fields are set, and the sync below is what makes the session
        // see those fields.
        signInOnDevice();
        account.card.gatewayId = "gw" + account.subdomain;
        // hashCode() % 1000 can be negative and lies in -999..999, so the card account id lies
        // between 3001 and 4999.
        account.card.accountId = 4000 + account.subdomain.hashCode() % 1000;
        account.card.accountState = "active";
        // Places one reader order on the account, so orders.get(0) in the tests is this order.
        account.card.order("RP350x", 1, "1 Main St", "Springfield", "IL", "US", "62701");
        app.getSession().getInitialSyncTask().execute();
        // Blocks until the sync started above has made the session report card payments as
        // enabled; the checkout screens need this.
        idleUntil(() -> app.getSession().isCardPaymentsEnabled());

        // account.add returns the server id, and the invoice below references it through
        // client_id.
        int client = account.add("client", "<organization>Acme</organization><email>payer@example.test</email>");
        int id = account.add("invoice", "<client_id>" + client + "</client_id>"
                + "<lines><line><type>Item</type><name>Design</name><unit_cost>100</unit_cost><quantity>1</quantity></line></lines>");
        // Adds a local client row with the same server client_id and email, which is where the
        // receipt dialog gets the payer address it prefills.
        ContentValues local = new ContentValues();
        local.put("client_id", client);
        local.put("email", "payer@example.test");
        app.getContentResolver().insert(EvvivelContract.Client.CONTENT_URI, local);
        // Builds the Invoice from the server's copy of invoice id, and the local content resolver
        // supplies the rest; it is passed to the amount screen as extra_invoice.
        invoice = Invoice.fromModel(app.getContentResolver(), app.getSession().getApi().getInvoice(id));
        reader = SimulatedReader.attach("RP350x");
        // Grants the microphone permission because the reader talks through the audio jack.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Types the amount (in cents, as the keypad takes it) and charges it. */
    private Activity enterAmount(String cents) {
        Activity amount = Robolectric.buildActivity(PaymentAmountActivity.class,
                new Intent(app, PaymentAmountActivity.class).putExtra("extra_invoice", invoice)).setup().get();
        for (char digit : cents.toCharArray()) {
            // Each character becomes a resource named keypad_<digit>, so "4000" presses keypad_4
            // and then keypad_0 three times; the server later records this as amount 40.
            amount.findViewById(amount.getResources().getIdentifier("keypad_" + digit, "id", app.getPackageName())).performClick();
        }
        // A valid amount starts the checkout intent, while an amount over the outstanding one
        // shows an error dialog instead (see amountAboveTheOutstandingOneShowsItsError).
        amount.findViewById(R.id.checkout_button).performClick();
        return amount;
    }

    /** Checkout with the reader plugged in, once it asks whether the card has a chip. */
    private CheckoutActivity checkout(String cents) throws InterruptedException {
        // The amount screen's started intent is the checkout one, and it is replayed here into a
        // real CheckoutActivity.
        Intent next = shadowOf(enterAmount(cents)).getNextStartedActivity();
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, next).setup().get();
        // The reader is plugged in only after the activity is set up, and the chip question shows
        // once the reader is seen.
        reader.plugIntoAudioJack(app);
        idleUntil(() -> checkout.findViewById(R.id.yes_button) != null);
        return checkout;
    }

    private static void tap(Activity activity, int id) {
        // Sends only an ACTION_DOWN at (0,0) and no full click, so the event reaches the view's
        // touch handling rather than an OnClickListener, which would need an ACTION_UP.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private JsonObject awaitTransaction() throws InterruptedException {
        // Waits for exactly one transaction, so each test that calls this must make only one
        // payment.
        idleUntil(() -> account.card.transactions.size() == 1);
        return account.card.transactions.get(0);
    }

    /** The signature screen that follows an approved payment. */
    private Intent awaitSignature(Activity paying) throws InterruptedException {
        idleUntil(() -> {
            // Each poll moves the main looper's clock on by a second so that delayed posted work
            // runs; peek leaves the intent queued for the get below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(paying).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(paying).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The properties of the event that Mixpanel queued under this name. */
    private JSONObject mixpanelEvent(String name) throws Exception {
        // Polls up to 500 times and sleeps 10 ms after each pass, about five seconds in all. Each
        // pass idles the main looper and reopens the mixpanel database read-only so that rows
        // written since the last pass are seen. The first event whose name matches wins, and the
        // AssertionError is thrown only when the loop runs out.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor events = db.rawQuery("SELECT data FROM events", null)) {
                while (events.moveToNext()) {
                    JSONObject event = new JSONObject(events.getString(0));
                    if (event.getString("event").equals(name)) {
                        return event.getJSONObject("properties");
                    }
                }
            }
        }
        throw new AssertionError(name + " not tracked");
    }

    private static String dialogMessage() {
        // Reads the R.id.message view of the latest dialog, so a dialog must already exist and
        // hold that view; cardTheIssuerDeclines checks both first for this reason.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void swipedCardPaysPartOfTheInvoiceThenSignatureAndReceipt() throws Exception {
        // Fills the local provider from the server before paying, and the later findByInvoiceId
        // reads that local row.
        fullSync();
        // "4000" on the keypad is 40.00 against the 100.00 invoice, which leaves 60.00
        // outstanding, as asserted below.
        CheckoutActivity checkout = checkout("4000");
        // "No" to the chip question takes the swipe path, which the input source "swipe" confirms.
        tap(checkout, R.id.no_button);
        reader.swipeCard(new SimulatedReader.Card("4761739001010010", "3012", "UAT USA/TEST CARD 04"));

        JsonObject payment = awaitTransaction();
        assertEquals("40", payment.get("amount").getAsString());
        assertEquals("swipe", payment.getAsJsonObject("fbpay").get("credit_card_input_source").getAsString());
        assertEquals("60.00", app.getSession().getApi().getInvoice(invoice.getInvoiceId()).getAmountOutstanding().toPlainString());
        assertEquals("SWIPE", mixpanelEvent("ProcessPayment").getString("payment_type"));
        assertEquals("Success", mixpanelEvent("ProcessPayment.Result").getString("Result"));
        // the ordered reader took a payment
        idleUntil(() -> account.card.orders.get(0).get("status").getAsString().equals("active"));

        // Completing the signature uploads it under the transaction id, and only after that does
        // PaymentSuccessActivity start.
        Activity signature = Robolectric.buildActivity(SignatureActivity.class, awaitSignature(checkout)).setup().get();
        signature.findViewById(R.id.done_button).performClick();
        idleUntil(() -> server.gateway.signatures.containsKey(payment.get("id").getAsString()));
        Intent next = shadowOf(signature).getNextStartedActivity();
        assertEquals(PaymentSuccessActivity.class.getName(), next.getComponent().getClassName());

        Activity success = Robolectric.buildActivity(PaymentSuccessActivity.class, next).setup().get();
        // All done: the invoice as the payment left it, until the sync it asks for brings it
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(app.getSession().getAccount(), EvvivelContract.BASE_URI.getAuthority());
        // Takes the count of sync requests before tapping All done, so the assertion below proves
        // that tapping it asks for exactly one more.
        int requested = sync.syncRequests;
        success.findViewById(R.id.all_done_button).performClick();
        Activity detail = open(InvoiceDetailActivity.class, shadowOf(success).getNextStartedActivity());
        // These amounts come from the payment's own result before any sync has run: 100.00 minus
        // 40.00 paid gives $60.00.
        assertEquals("$60.00", ((TextView) detail.findViewById(R.id.amount)).getText().toString());
        assertEquals("$40.00", ((TextView) detail.findViewById(R.id.amount_paid)).getText().toString());
        assertEquals(requested + 1, sync.syncRequests);
        runRequestedSync();
        // compareTo ignores scale, so a stored 60.00 equals 60 here where equals would not.
        assertEquals(0, new BigDecimal("60").compareTo(Invoice.findByInvoiceId(app.getContentResolver(), invoice.getInvoiceId()).getAmountOutstanding()));

        success.findViewById(R.id.email_receipt_button).performClick();
        Dialog receipt = ShadowDialog.getLatestDialog();
        assertEquals("payer@example.test", ((TextView) receipt.findViewById(R.id.email_address)).getText().toString());
        receipt.findViewById(R.id.button_right).performClick();
        // Each outbox entry holds the mail kind, the address and the transaction id in that order,
        // and the receipt must name this payment's id.
        idleUntil(() -> account.outbox.stream().anyMatch(mail -> mail[0].equals("send-receipt")
                && mail[1].equals("payer@example.test") && mail[2].equals(payment.get("id").getAsString())));
    }

    @Test
    public void aReceiptTheStandInRefusesShowsTheErrorNotReceiptSent() throws Exception {
        // a payment whose transaction the card app doesn't know
        PaymentContext paid = new PaymentContext(new BigDecimal("100"), new BigDecimal("40"), "USD", "payer@example.test");
        // The invoice is real and only the transaction id is unknown to the card app, so the
        // failure comes from the transaction lookup.
        paid.invoiceId = invoice.getInvoiceId();
        paid.transactionId = 999;
        Activity success = Robolectric.buildActivity(PaymentSuccessActivity.class,
                new Intent(app, PaymentSuccessActivity.class).putExtra("extra_payment_context", paid)).setup().get();
        success.findViewById(R.id.email_receipt_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The error is shown as a toast, and the check below confirms that no mail was queued.
        assertEquals(app.getString(R.string.email_address_error), ShadowToast.getTextOfLatestToast());
        assertTrue(account.outbox.isEmpty());
    }

    @Test
    public void dippedCardPaysThroughTheEmvPath() throws Exception {
        // "10000" is 100.00, the whole outstanding amount, so no partial-payment case applies.
        CheckoutActivity checkout = checkout("10000");
        // "Yes" to the chip question expects an inserted card, which the server records as "dip".
        tap(checkout, R.id.yes_button);
        reader.insertCard(new SimulatedReader.Card("5413330089010012", "3012", "TEST/CARD")
                .withApplication("A0000000041010", "MASTERCARD"));

        JsonObject payment = awaitTransaction();
        assertEquals("100", payment.get("amount").getAsString());
        assertEquals("dip", payment.getAsJsonObject("fbpay").get("credit_card_input_source").getAsString());
        awaitSignature(checkout);
    }

    @Test
    public void afterLogOutTheNextAccountsCardPaymentGoesToThatAccount() throws Exception {
        // the first account's checkout made the session's payment controller
        app.getSession().getPaymentController();
        // The payment controller made above belongs to the first session, and this test proves the
        // next session's payment does not reach the old account.
        app.getSession().logout();
        // Reassigns the account field, so awaitTransaction below reads the new account's
        // transaction list.
        account = server.addAccount(account.subdomain + "next", OWNER, PASSWORD, 30);
        // Runs the whole setup again for the new account, replacing the invoice and reader too.
        signInWithAnInvoice();

        CheckoutActivity checkout = checkout("4000");
        tap(checkout, R.id.no_button);
        reader.swipeCard(new SimulatedReader.Card("4761739001010010", "3012", "UAT USA/TEST CARD 04"));
        assertEquals("40", awaitTransaction().get("amount").getAsString());
        awaitSignature(checkout);
    }

    @Test
    public void cardTypedInPays() throws Exception {
        // "2550" is 25.50, and the server's amount shows it as "25.5".
        CheckoutActivity checkout = checkout("2550");
        checkout.findViewById(R.id.enter_card_manually_button).performClick();
        Activity interstitial = Robolectric.buildActivity(VirtualTerminalInterstitialActivity.class,
                shadowOf(checkout).getNextStartedActivity()).setup().get();
        interstitial.findViewById(R.id.continue_button).performClick();
        VirtualTerminalActivity terminal = Robolectric.buildActivity(VirtualTerminalActivity.class,
                shadowOf(interstitial).getNextStartedActivity()).setup().get();

        ((TextView) terminal.findViewById(R.id.nameOnCard)).setText("Jane Doe");
        ((TextView) terminal.findViewById(R.id.card_number)).setText("4111111111111111");
        ((TextView) terminal.findViewById(R.id.security_code)).setText("123");
        ((TextView) terminal.findViewById(R.id.zipCode)).setText("94107");
        terminal.findViewById(R.id.expiry_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks a year two years ahead so the expiry date lies in the future whatever the current
        // year is.
        AlertDialog expiry = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) expiry.findViewById(R.id.picker_year)).setValue(Calendar.getInstance().get(Calendar.YEAR) + 2);
        expiry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The number field groups the typed digits in fours as it formats them.
        assertEquals("4111 1111 1111 1111", ((TextView) terminal.findViewById(R.id.card_number)).getText().toString());
        // Pay is an action view in the options menu, so its view is clicked and not the menu item.
        shadowOf(terminal).getOptionsMenu().findItem(R.id.menu_pay).getActionView().performClick();

        JsonObject payment = awaitTransaction();
        assertEquals("25.5", payment.get("amount").getAsString());
        awaitSignature(terminal);
    }

    @Test
    public void amountAboveTheOutstandingOneShowsItsError() {
        // "10001" is 100.01, one cent over the 100.00 outstanding, so the error shows and no
        // activity starts.
        Activity amount = enterAmount("10001");

        assertEquals(app.getString(R.string.error_amount_greater_than_invoice), dialogMessage());
        assertNull(shadowOf(amount).getNextStartedActivity());
    }

    @Test
    public void ownerFinishesKycInTheBrowser() throws Exception {
        account.card.accountState = "action_required";
        app.getSession().getInitialSyncTask().execute();
        // Waits until the sync has stored the card account status under cardAppAccountStatus.
        idleUntil(() -> "action_required".equals(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("cardAppAccountStatus", "")));
        // the owner's staff id, as the account keeps it once signed in
        AccountManager.get(app).setUserData(app.getSession().getAccount(), "staff_id", "1");
        // The KYC screen is reached by tapping the home banner, and fromHomeBanner also checks
        // that the banner shows the KYC reminder title.
        Activity kyc = Robolectric.buildActivity(KYCInterstitialActivity.class, fromHomeBanner(R.string.kyc_reminder_title))
                .setup().get();
        kyc.findViewById(R.id.kyc_connect).performClick();

        // The browser is started from the application context, so the intent is read from the app
        // and not from the activity.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Turns off redirects so the server's 302 reply is seen directly; that request is also
        // what moves the account state to active on the test server.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        assertEquals("active", account.card.accountState);
    }

    /** Opens home, checks that its banner has the given title, and taps the banner's button. */
    private Intent fromHomeBanner(int title) {
        // Builds a new home screen each call, so the banner shows the status as it stands at that
        // moment.
        Activity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View banner = home.findViewById(R.id.notification_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(app.getString(title), ((TextView) banner.findViewById(R.id.notification_text)).getText().toString());
        banner.findViewById(R.id.cta_button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheKycReminderOnceThenTheCardReaderIntroUntilTheDemoIsSeen() throws Exception {
        // Reuses the KYC test to reach an active card account, with the KYC reminder already
        // handled.
        ownerFinishesKycInTheBrowser();
        // With a microphone present, home shows the card reader announcement in the banner in
        // place of the KYC reminder.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        Intent demo = fromHomeBanner(R.string.card_reader_announcement);
        assertEquals(DemoInvoiceDetailActivity.class.getName(), demo.getComponent().getClassName());
        // Opening the demo is what marks it as seen, after which a fresh home screen hides the
        // banner.
        Robolectric.buildActivity(DemoInvoiceDetailActivity.class, demo).setup();
        Activity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.notification_view).getVisibility());
    }

    private void awaitBestOrder(String status) throws InterruptedException {
        // Polls the order status that sync and reader events keep under cardAppBestOrderStatus.
        idleUntil(() -> status.equals(PreferenceManager.getDefaultSharedPreferences(app).getString("cardAppBestOrderStatus", "")));
    }

    @Test
    public void theOrderedReaderBringsTheHomeRemindersInTurn() throws Exception {
        // Sets the owner's staff id on the account, as the KYC test does.
        AccountManager.get(app).setUserData(app.getSession().getAccount(), "staff_id", "1");
        CardReaderFeatureTourActivity tour = Robolectric.buildActivity(CardReaderFeatureTourActivity.class).setup().get();
        tour.findViewById(R.id.order_card_reader_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // Ordering opens the account's own domain at /reader with a session parameter.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString()
                .startsWith("https://" + account.subdomain + "." + server.domainSetting() + "/reader?session="));

        // the order placed on the web ships
        account.card.orders.get(0).addProperty("status", "shipped");
        // The shipped status set on the server reaches the device only through this sync.
        app.getSession().getInitialSyncTask().execute();
        awaitBestOrder("SHIPPED");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The toast appears when home is opened after the order has shipped.
        assertEquals(app.getString(R.string.reader_arrived_toast), ShadowToast.getTextOfLatestToast());

        // Plugging the reader in through checkout moves the order to CONFIGURED, and home then
        // starts the activation reminder.
        CheckoutActivity checkout = checkout("4000");
        awaitBestOrder("CONFIGURED");
        Activity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Activity reminder = Robolectric.buildActivity(ReaderActivationReminderActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        reminder.findViewById(R.id.confirmationButton).performClick();
        assertEquals(DemoInvoiceDetailActivity.class.getName(), shadowOf(reminder).getNextStartedActivity().getComponent().getClassName());

        // The first payment taken on the configured reader moves the order to ACTIVE, and home
        // then shows the activated toast.
        tap(checkout, R.id.yes_button);
        reader.insertCard(new SimulatedReader.Card("5413330089010012", "3012", "TEST/CARD")
                .withApplication("A0000000041010", "MASTERCARD"));
        awaitBestOrder("ACTIVE");
        awaitSignature(checkout);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(app.getString(R.string.reader_activated_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOnboardingTourEndsInTheDemo() throws Exception {
        CardReaderOnboardingTourActivity tour = Robolectric.buildActivity(CardReaderOnboardingTourActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) tour.findViewById(R.id.feature_tour_view_pager);
        // The tour has five pages, so item 4 is the last one, counting from zero.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = null;
        // The pager keeps neighbouring pages as children as well, so only the confirmation button
        // that is visible is taken; a later visible one replaces an earlier one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.confirmationButton);
            confirm = button.getVisibility() == View.VISIBLE ? button : confirm;
        }
        confirm.performClick();
        assertEquals(DemoInvoiceDetailActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        // Besides starting the demo, confirming finishes the tour.
        assertTrue(tour.isFinishing());
    }

    @Test
    public void cardTheIssuerDeclinesShowsTheDeclineMessage() throws Exception {
        CheckoutActivity checkout = checkout("4000");
        // The dip path is used because the decline shows up in the EMV flow.
        tap(checkout, R.id.yes_button);
        reader.insertCard(new SimulatedReader.Card("4761739001010010", "2001", "UAT USA/TEST CARD 04")
                .withApplication("A0000000031010", "VISA CREDIT"));

        // Checks that a dialog exists and holds a message view before reading its text, because
        // dialogMessage would fail on a dialog without one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && dialogMessage().equals(app.getString(R.string.wepay_error_sdk_10028)));
        // A declined card leaves no transaction on the server.
        assertTrue(account.card.transactions.isEmpty());
    }
}
