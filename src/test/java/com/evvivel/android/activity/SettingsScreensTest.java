/*
 * Drives the settings, reports, taxes, terms, payment gateway, paywall, help and demo screens with
 * Robolectric clicks, as an owner signed in before each test. Tests move between screens with the
 * base class helpers fromHome, open, next and idleUntil. They then compare what a screen shows or
 * starts with what the server account holds. Most tests call fullSync before opening a screen and
 * runRequestedSync after a save, before they read the server account, so server-side checks come
 * after a sync. Waits on background work go through idleUntil with a condition.
 */
package com.evvivel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.preference.PreferenceManager;

import com.evvivel.android.R;
import com.evvivel.android.ServerTestBase;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.payments.CardReaderFeatureTourActivity;
import com.evvivel.android.model.Gateway;
import com.landicorp.emv.comm.api.SimulatedReader;

import java.time.Duration;

import app.adapters.SettingsOptionAdapter;
import app.adapters.SettingsOptionAdapter.SettingsOption;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings, reports and account screens, from the home screen of a signed-in owner.
 */
public class SettingsScreensTest extends ServerTestBase {

    @Before
    public void signedIn() {
        // Every test starts from a device already signed in, so home and its settings can be
        // reached.
        signInOnDevice();
    }

    /** Taps the row of the settings list. */
    <T extends Activity> T open(SettingsOption option) throws Exception {
        // Settings is opened from home each time, so a second call opens a fresh settings screen.
        SettingsActivity settings = fromHome(R.id.home_settings);
        ListView list = (ListView) settings.findViewById(R.id.settingListView);
        SettingsOptionAdapter rows = (SettingsOptionAdapter) list.getAdapter();
        // The row is found by comparing the adapter's option at each position, so its index
        // needn't be known. The loop doesn't stop at a match, so every row holding the option is
        // clicked.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getOption(i) == option) {
                // A null view is passed, with i given as both position and id.
                list.performItemClick(null, i, i);
            }
        }
        // The caller's type parameter decides the cast. That is how ACCEPT_CREDIT_CARDS is
        // expected as the card options screen in one test and as the bank transfer terms in
        // another.
        return next(settings);
    }

    @Test
    public void theReportLinkIsEmailedToTheOwner() throws Exception {
        ReportsActivity reports = fromHome(R.id.home_reports);
        reports.findViewById(R.id.email_or_create_account_button).performClick();
        // A one-element array holds the intent because the lambda below may only capture
        // effectively final locals.
        Intent[] mail = new Intent[1];
        // The started intent isn't read right after the click; the test polls until the reports
        // screen has started one.
        idleUntil(() -> (mail[0] = shadowOf(reports).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, mail[0].getAction());
        assertEquals(OWNER, mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body must hold the account's subdomain, a dot and the server's domain setting,
        // followed by /mobileReport?session=.
        assertTrue(mail[0].getStringExtra(Intent.EXTRA_TEXT).contains(account.subdomain + "." + server.domainSetting()
                + "/mobileReport?session="));
    }

    @Test
    public void theCompanyNameAndTheOwnersNameReachTheServer() throws Exception {
        // The sync runs before the screen opens, so the screen starts from the account's synced
        // data.
        fullSync();
        CompanyInfoActivity info = open(SettingsOption.YOUR_ACCOUNT);
        ((EditText) info.findViewById(R.id.companyInfoCompanyName)).setText("Acme Ltd");
        ((EditText) info.findViewById(R.id.firstName)).setText("Ann");
        ((EditText) info.findViewById(R.id.lastName)).setText("Lee");
        info.findViewById(R.id.menu_save).performClick();
        // The screen finishing shows the save was accepted. runRequestedSync then sends the change
        // before the server is read.
        assertTrue(info.isFinishing());
        runRequestedSync();
        assertEquals("Acme Ltd", account.system("company_name"));
        // Staff row 1 is read as the owner, whose names the account screen edits.
        org.w3c.dom.Element owner = account.get("staff", 1);
        assertEquals("Ann", owner.getElementsByTagName("first_name").item(0).getTextContent());
        assertEquals("Lee", owner.getElementsByTagName("last_name").item(0).getTextContent());
    }

    @Test
    public void aStaffMemberSeesTheCurrencyGreyedOut() throws Exception {
        fullSync();
        // the device's user is a staff member of the account, not its owner
        EvviVelApplication app = EvviVelApplication.getInstance();
        // Storing the new user's id as staff_id on the device's account makes the device user that
        // staff member; addUser's result is the id.
        AccountManager.get(app).setUserData(app.getSession().getAccount(), "staff_id",
                String.valueOf(account.addUser("sam@acme.test", PASSWORD, "Sam")));
        TaxesAndCurrencyActivity taxes = open(SettingsOption.TAXES);
        Spinner currency = (Spinner) taxes.findViewById(R.id.currencySpinner);
        assertFalse(currency.isEnabled());
        // Both the spinner and the view showing its selection must read as disabled, and the shown
        // text must be the selected currency.
        TextView shown = (TextView) currency.getSelectedView();
        assertEquals(currency.getSelectedItem(), shown.getText().toString());
        assertFalse(shown.isEnabled());
    }

    @Test
    public void aRemovedTaxRowNoLongerKeepsSaveBlocked() throws Exception {
        fullSync();
        TaxesAndCurrencyActivity taxes = open(SettingsOption.TAXES);
        ViewGroup rows = (ViewGroup) taxes.findViewById(R.id.taxesAndCurencyContainer);
        // Row 0 gets a rate but no name; it is the row that keeps saving blocked.
        taxes.findViewById(R.id.add_tax_button).performClick();
        ((EditText) rows.getChildAt(0).findViewById(R.id.tax_rate)).setText("5");
        // The second added row is complete, with both a name and a rate.
        taxes.findViewById(R.id.add_tax_button).performClick();
        ((EditText) rows.getChildAt(1).findViewById(R.id.taxName)).setText("GST");
        ((EditText) rows.getChildAt(1).findViewById(R.id.tax_rate)).setText("5");
        taxes.findViewById(R.id.menu_save).performClick();
        // While row 0 is unfinished, save is refused and the screen stays open.
        assertFalse(taxes.isFinishing());
        rows.getChildAt(0).findViewById(R.id.deleteTaxButton).performClick();
        // button_right confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        taxes.findViewById(R.id.menu_save).performClick();
        assertTrue(taxes.isFinishing());
        runRequestedSync();
        // Only the complete row reaches the server.
        assertEquals(1, account.ids("tax").size());
    }

    @Test
    public void anAddedRowLeftEmptyDoesNotBlockSavingAChangedTax() throws Exception {
        // The server starts with one tax, GST at rate 5, which the sync brings down as the list's
        // first row.
        int taxId = account.add("tax", "<name>GST</name><rate>5</rate>");
        fullSync();
        TaxesAndCurrencyActivity taxes = open(SettingsOption.TAXES);
        ViewGroup rows = (ViewGroup) taxes.findViewById(R.id.taxesAndCurencyContainer);
        // The added row, child 1, is left empty; it must not block the save.
        taxes.findViewById(R.id.add_tax_button).performClick();
        ((EditText) rows.getChildAt(0).findViewById(R.id.tax_rate)).setText("7");
        taxes.findViewById(R.id.menu_save).performClick();
        assertTrue(taxes.isFinishing());
        runRequestedSync();
        // The empty row created nothing on the server: there is still one tax.
        assertEquals(1, account.ids("tax").size());
        // compareTo ignores scale, so a stored rate of 7.00 still counts as 7, where equals would
        // fail.
        assertEquals(0, new java.math.BigDecimal("7").compareTo(new java.math.BigDecimal(
                account.get("tax", taxId).getElementsByTagName("rate").item(0).getTextContent())));
    }

    @Test
    public void aTaxAddedInTheSettingsIsPickedForAnExpense() throws Exception {
        fullSync();
        TaxesAndCurrencyActivity taxes = open(SettingsOption.TAXES);
        taxes.findViewById(R.id.add_tax_button).performClick();
        View row = ((ViewGroup) taxes.findViewById(R.id.taxesAndCurencyContainer)).getChildAt(0);
        ((EditText) row.findViewById(R.id.taxName)).setText("GST");
        ((EditText) row.findViewById(R.id.tax_rate)).setText("5");
        taxes.findViewById(R.id.menu_save).performClick();
        runRequestedSync();
        // The only tax on the server is the one just saved. Its server id is matched later against
        // the picker's local row.
        int taxId = account.ids("tax").get(0);
        assertEquals("GST", account.get("tax", taxId).getElementsByTagName("name").item(0).getTextContent());

        NewExpenseActivity expense = fromHome(R.id.home_expenses);
        // include_taxes on a new expense opens the tax picker.
        expense.findViewById(R.id.include_taxes).performClick();
        TaxPickerActivity picker = next(expense);
        ((ViewGroup) picker.findViewById(R.id.tax_list)).getChildAt(0).performClick();
        picker.findViewById(R.id.done).performClick();
        // The picker returns local row ids under chosen_taxes. The query checks that the picked
        // local _id is the row holding the server's tax_id.
        Integer picked = shadowOf(picker).getResultIntent().getIntegerArrayListExtra("chosen_taxes").get(0);
        android.database.Cursor tax = picker.getContentResolver().query(com.evvivel.android.provider.EvvivelContract.Tax.CONTENT_URI,
                null, "_id = ? AND tax_id = ?", new String[]{"" + picked, "" + taxId}, null);
        assertEquals(1, tax.getCount());
        tax.close();
    }

    @Test
    public void termsSavedAsTheDefaultReachTheServer() throws Exception {
        fullSync();
        InvoiceEditActivity edit = Robolectric.buildActivity(InvoiceEditActivity.class).setup().get();
        // Tapping terms on a new invoice opens the terms text entry.
        edit.findViewById(R.id.terms).performClick();
        TermsTextEntryActivity terms = next(edit);
        ((EditText) terms.findViewById(R.id.text_editor)).setText("Net 30");
        terms.findViewById(R.id.done).performClick();
        // After done, a dialog follows; button_right accepts it, and that is what makes the text
        // the default, as the test's name says.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // The entered text also goes back to the invoice screen as the result's text extra.
        assertEquals("Net 30", shadowOf(terms).getResultIntent().getStringExtra("text"));
        runRequestedSync();
        assertEquals("Net 30", account.terms("invoice"));
    }

    @Test
    public void termsOfferedAsTheDefaultWhereNoneIsStoredReachTheServer() throws Exception {
        fullSync();
        EstimateEditActivity edit = Robolectric.buildActivity(EstimateEditActivity.class).setup().get();
        // Deletes the locally stored estimate default, so the entry screen meets the case where
        // none is stored.
        edit.getContentResolver().delete(com.evvivel.android.provider.EvvivelContract.DefaultTerms.CONTENT_URI, "type = ?", new String[]{"estimate"});
        edit.findViewById(R.id.terms).performClick();
        TermsTextEntryActivity terms = next(edit);
        ((EditText) terms.findViewById(R.id.text_editor)).setText("Valid 14 days");
        terms.findViewById(R.id.done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        runRequestedSync();
        // Accepting the offered default still sends it to the server as the estimate terms.
        assertEquals("Valid 14 days", account.terms("estimate"));
    }

    @Test
    public void payPalIsAddedAndRemoved() throws Exception {
        fullSync();
        PayPalBoundActivity payPal = open(SettingsOption.PAYPAL);
        ((EditText) payPal.findViewById(R.id.email_address)).setText("pay@acme.test");
        payPal.findViewById(R.id.menu_save).performClick();
        // The remove button becomes visible once the save completes. The gateway count is then
        // checked before any requested sync, so the save itself puts the gateway on the server.
        idleUntil(() -> payPal.findViewById(R.id.remove_paypal_account).getVisibility() == View.VISIBLE);
        assertEquals(1, account.ids("gateway").size());
        runRequestedSync();
        // After the sync, the local Gateway row carries the saved email.
        assertEquals("pay@acme.test", Gateway.load(payPal.getContentResolver()).getEmail());

        // Opening the option again shows the saved gateway with its remove button.
        PayPalBoundActivity again = open(SettingsOption.PAYPAL);
        again.findViewById(R.id.remove_paypal_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // The email field shows again once removal is done; by then the server holds no gateway.
        idleUntil(() -> again.findViewById(R.id.email_address).isShown());
        assertTrue(account.ids("gateway").isEmpty());
    }

    @Test
    public void aTrialOverAccountIsHeldOnItsPaywallUntilPaid() throws Exception {
        PaywallTrialOverActivity paywall = trialOverPaywall();
        // Back must not take the user off the paywall.
        paywall.onBackPressed();
        // A check while the account is unpaid keeps the paywall open.
        paywall.verifyAccount();
        assertFalse(paywall.isFinishing());
        // big_green_btn starts the upgrade screen.
        paywall.findViewById(R.id.big_green_btn).performClick();
        assertEquals(UpgradeAccountActivity.class.getName(),
                shadowOf(paywall).getNextStartedActivity().getComponent().getClassName());

        makePaid();
        // Once the account is paid, the same check finishes the paywall.
        paywall.verifyAccount();
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void helpShowsTheSupportKeyAndEmailsSupport() throws Exception {
        makePaid();
        fullSync();
        SettingsActivity settings = fromHome(R.id.home_settings);
        settings.findViewById(R.id.have_questions_text).performClick();
        HelpActivity help = next(settings);
        TextView key = (TextView) help.findViewById(R.id.support_key);
        idleUntil(() -> key.getText().length() > 0);
        // The key's digits are taken from index 2 of the first entry in the account's outbox.
        String pin = account.outbox.get(0)[2];
        // The key is shown split after its third character: a key 123456 is formatted through
        // help_support_key as 123-456.
        assertEquals(help.getString(R.string.help_support_key, pin.substring(0, 3) + "-" + pin.substring(3)), key.getText().toString());
        help.findViewById(R.id.email_support).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals("support@invoicing.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The support mail's body names the account's subdomain.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(account.subdomain));
    }

    /** A trial-over account's paywall, from the home screen's sync. */
    private PaywallTrialOverActivity trialOverPaywall() throws Exception {
        // The trial ended one second ago, so the next sync finds it over.
        account.trialEnds = System.currentTimeMillis() - 1000;
        // Home is built before the sync so that it is there to start the paywall.
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        fullSync();
        // The paywall isn't started at once, so the test polls home until it has started an
        // activity.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home);
    }

    @Test
    public void anUpgradeTheWebPageConfirmsClosesThePaywall() throws Exception {
        PaywallTrialOverActivity paywall = trialOverPaywall();
        paywall.findViewById(R.id.big_green_btn).performClick();
        // The paywall starts the upgrade for a result. That same intent builds the upgrade screen,
        // because Robolectric doesn't create started activities by itself.
        Intent upgradeIntent = shadowOf(paywall).getNextStartedActivityForResult().intent;
        UpgradeAccountActivity upgrade = Robolectric.buildActivity(UpgradeAccountActivity.class, upgradeIntent).setup().get();
        // Waits until the web view has been given a URL to load.
        idleUntil(() -> shadowOf(upgrade.webView).getLastLoadedUrl() != null);
        // The page is the account's /mobileupgrade with a session, over https on its subdomain.
        assertTrue(shadowOf(upgrade.webView).getLastLoadedUrl().startsWith("https://" + account.subdomain + "."
                + server.domainSetting() + "/mobileupgrade?session="));
        // the page's own links load: their host is under the domain that the page's check names
        assertFalse(shadowOf(upgrade.webView).getWebViewClient().shouldOverrideUrlLoading(upgrade.webView,
                "https://" + account.subdomain + "." + server.domainSetting() + "/plans/choose"));
        // the page takes the payment, then sends the app to its own scheme
        makePaid();
        // For the app's own scheme, shouldOverrideUrlLoading returns true, so the client handles
        // it. The upgrade screen then holds RESULT_OK as its result.
        assertTrue(shadowOf(upgrade.webView).getWebViewClient().shouldOverrideUrlLoading(upgrade.webView, "evvivel://upgraded"));
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
        // Robolectric doesn't pass results between activities built apart, so the result is handed
        // to the paywall by hand under the intent it started.
        shadowOf(paywall).receiveResult(upgradeIntent, shadowOf(upgrade).getResultCode(), null);
        assertTrue(paywall.isFinishing());
        // After the sync, the app's component reports the account as paid.
        runRequestedSync();
        assertTrue(paywall.getAppComponent().isPaidAccount());
    }

    @Test
    public void aClientPastTheLimitOpensItsPaywallWhichLetsTheOwnerUpgradeOrGoBack() throws Exception {
        // Fills the server account up to its client limit, so one more client is past it.
        for (int i = 0; i < account.clientLimit; i++) {
            account.add("client", "<organization>Client " + i + "</organization>");
        }
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        fullSync();
        ClientListActivity list = fromHome(R.id.home_clients);
        shadowOf(list).clickMenuItem(R.id.add);
        ClientEditActivity edit = next(list);
        ((EditText) edit.findViewById(R.id.organization_name)).setText("One too many");
        ((EditText) edit.findViewById(R.id.email_address)).setText("ann@many.test");
        // The extra client is saved on the device; the requested sync that sends it meets the
        // limit.
        edit.findViewById(R.id.menu_save).performClick();
        runRequestedSync();
        // Home, built before the sync, is polled until it starts the client-limit paywall.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        PaywallClientLimitReachedActivity paywall = next(home);
        assertEquals(paywall.getString(R.string.choose_plan_and_upgrade_btn), ((TextView) paywall.findViewById(R.id.big_green_btn)).getText().toString());
        paywall.findViewById(R.id.big_green_btn).performClick();
        assertEquals(UpgradeAccountActivity.class.getName(), shadowOf(paywall).getNextStartedActivity().getComponent().getClassName());
        // small_blue_btn goes back, which finishes the paywall.
        paywall.findViewById(R.id.small_blue_btn).performClick();
        assertTrue(paywall.isFinishing());
        // The server still holds exactly clientLimit clients, so the extra one was not created
        // there.
        assertEquals(account.clientLimit, account.ids("client").size());
    }

    @Test
    public void creditCardOptionsLeadToTheTermsAndTheReaderTour() throws Exception {
        makePaid();
        // Gives the card account a gateway id and an active state, along with a matching gateway
        // on the server.
        account.card.gatewayId = "gw" + account.subdomain;
        account.card.accountState = "active";
        account.add("gateway", "<name>EvviVel Credit Cards</name>");
        // Runs the session's initial sync task and waits until card payments are enabled, before
        // syncing and opening the option.
        EvviVelApplication.getInstance().getSession().getInitialSyncTask().execute();
        idleUntil(() -> EvviVelApplication.getInstance().getSession().isCardPaymentsEnabled());
        fullSync();
        CreditCardOptionsInterstitialActivity options = open(SettingsOption.ACCEPT_CREDIT_CARDS);
        options.findViewById(R.id.get_started).performClick();
        FBPayTermsActivity terms = next(options);
        terms.findViewById(R.id.accept_terms).performClick();
        // Accepting the terms records paymentTermsShown in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(terms).getBoolean("paymentTermsShown", false));
        // Back on the options screen, ordering a card reader opens the reader's feature tour.
        options.findViewById(R.id.order_card_reader).performClick();
        assertEquals(CardReaderFeatureTourActivity.class, next(options).getClass());
    }

    @Test
    public void bankTransferTermsAreAcceptedOnTheLastPageOfTheirTour() throws Exception {
        makePaid();
        // the bank transfer gateway is added on the server after a sync that brought PayPal
        account.add("gateway", "<name>PayPal</name><user_id>pay@acme.test</user_id>");
        fullSync();
        // The bank transfer gateway exists on the server only for the second sync.
        account.add("gateway", "<name>EvviVel ACH</name>");
        fullSync();
        // With that gateway synced, the same settings option now opens the bank transfer terms
        // tour.
        FBPayACHTermsActivity terms = open(SettingsOption.ACCEPT_CREDIT_CARDS);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) terms.findViewById(R.id.pager);
        // count - 1 is the last page's index, so a four-page adapter goes to page 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Idling the main looper lets the pager lay out that page before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.big_green_btn).performClick();
        // Accepting records paymentBankTransferTermsShown, sets RESULT_OK and finishes the tour.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(terms).getBoolean("paymentBankTransferTermsShown", false));
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void theDemoRunsFromTheDemoInvoiceToItsReceiptSample() throws Exception {
        DemoInvoiceDetailActivity invoice = Robolectric.buildActivity(DemoInvoiceDetailActivity.class).setup().get();
        invoice.findViewById(R.id.cta_button).performClick();
        Activity amount = next(invoice);
        // The keypad key is found by its resource name at run time rather than through R.
        amount.findViewById(amount.getResources().getIdentifier("keypad_1", "id", amount.getPackageName())).performClick();
        amount.findViewById(R.id.checkout_button).performClick();
        // The simulated reader is attached, and audio recording granted, before the checkout
        // screen is built.
        SimulatedReader reader = SimulatedReader.attach("RP350x");
        shadowOf(amount.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity checkout = next(amount);
        // The reader is plugged into the audio jack only after the checkout screen exists; the yes
        // button is then polled for.
        reader.plugIntoAudioJack(amount.getApplication());
        idleUntil(() -> checkout.findViewById(R.id.yes_button) != null);
        // The yes button gets a bare ACTION_DOWN touch event, not a click.
        checkout.findViewById(R.id.yes_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The inserted card carries a number, an expiry, a cardholder name and one card
        // application.
        reader.insertCard(new SimulatedReader.Card("5413330089010012", "3012", "TEST/CARD")
                .withApplication("A0000000041010", "MASTERCARD"));
        // Each check advances the main looper's clock by one second, so the checkout's timed steps
        // run until it starts the signature screen.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(checkout).peekNextStartedActivity() != null;
        });
        Activity signature = next(checkout);
        signature.findViewById(R.id.done_button).performClick();
        Activity success = next(signature);
        success.findViewById(R.id.email_receipt_button).performClick();
        // The receipt button on the success screen ends the demo on its receipt sample.
        assertEquals(DemoReceiptSampleActivity.class, next(success).getClass());
    }
}
