/*
 * Runs sign-in from the launcher through the tour's login page to a stored account and a synced
 * home screen. It also checks a wrong password, log out, a session whose tokens can't be renewed
 * and an account asked to switch systems. openTour reaches the tour and checks that the launcher
 * hands over to it. signIn fills the login page and submits it, and some tests start from
 * signInOnDevice instead. rows snapshots seeded tables so that log out can be compared with a
 * fresh install, and askedForThePassword turns the session error dialog into the password screen.
 */
package com.evvivel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.ServerTestBase;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.global.AppState;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.Client;
import com.evvivel.android.provider.EvvivelContract;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sign-in from the app's start: the launcher, the tour's login page, the token request to the
 * stand-in server, the initial sync and the home screen's tickers; the session refused, and log out.
 */
public class SignInTest extends ServerTestBase {

    private TourActivity openTour() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // With no account on the device, the launcher starts the tour and finishes; the tour is
        // then built from that same intent.
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        return Robolectric.buildActivity(TourActivity.class, next).setup().get();
    }

    private void signIn(TourActivity tour, String password) {
        // Page 1 of the pager is the login page.
        tour.viewPager.setCurrentItem(1);
        SearchFragment login = tour.pagerAdapter.loginPage;
        login.userDomain.setText(account.subdomain);
        login.username.setText(OWNER);
        login.password.setText(password);
        // Only the click happens here; each caller waits for the outcome itself.
        login.submitView.performClick();
    }

    @Test
    public void launchWithoutAccountOpensTheTourWithItsLoginPage() {
        TourActivity tour = openTour();
        tour.viewPager.setCurrentItem(1);
        TextView topDomain = (TextView) tour.findViewById(R.id.top_domain);
        // The login page shows the server's domain after a dot.
        assertEquals("." + server.domainSetting(), topDomain.getText().toString());
    }

    @Test
    public void signInStoresTheAccountAndHomeShowsTheTickersOfTheServersInvoices() throws Exception {
        // One sent invoice of 2 units at 120 gives 240 billed; the payment of 40 leaves 200
        // outstanding.
        int invoice = account.add("invoice", "<currency_code>USD</currency_code><status>sent</status><date>2020-01-15</date>"
                + "<lines><line><unit_cost>120</unit_cost><quantity>2</quantity></line></lines>");
        account.add("payment", "<invoice_id>" + invoice + "</invoice_id><amount>40</amount>");
        TourActivity tour = openTour();
        signIn(tour, PASSWORD);
        AppState session = EvviVelApplication.getInstance().getSession();
        // Waits until the session is signed in and a sync has been requested for the new account
        // on the content authority.
        idleUntil(() -> session.isLoggedIn()
                && ShadowContentResolver.getStatus(session.getAccount(), EvvivelContract.BASE_URI.getAuthority()).syncRequests > 0);
        assertEquals(account.subdomain, session.getSubdomain());
        assertEquals(OWNER, session.getAccountName());
        // The tour waits for the full sync it asked for (SyncAdapter); home then shows the tickers.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextView outstanding = (TextView) launch.findViewById(R.id.outstanding_ticker);
        // The tickers fill in after the data loads, so the test waits for text.
        idleUntil(() -> outstanding.getText().length() > 0);
        assertEquals("Outstanding (USD): $200.00", outstanding.getText().toString());
        assertEquals("Billed (USD): $240.00", ((TextView) launch.findViewById(R.id.billed_ticker)).getText().toString());
        // home's analytics hit names the signed-in user
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(launch).getHits();
        // The &uid key on home's last hit is the owner's name.
        assertEquals(OWNER, hits.get(hits.size() - 1).get("&uid"));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStaysOnTheTour() throws Exception {
        TourActivity tour = openTour();
        signIn(tour, "wrong");
        // Waits until the progress dialog is gone and an alert has been shown.
        idleUntil(() -> tour.progressDialog == null && ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // MessageDialog shows its message in the dialog layout.
        assertTrue(((TextView) alert.findViewById(R.id.message)).getText().toString()
                .contains(tour.getString(R.string.login_authentication_failed_message_unauthorized)));
        // The tour stays open, starts nothing, and the session stays signed out.
        assertFalse(tour.isFinishing());
        assertNull(shadowOf(tour).getNextStartedActivity());
        assertFalse(EvviVelApplication.getInstance().getSession().isLoggedIn());
    }

    /** The rows of the tables that a fresh install seeds, and of the account's clients and settings. */
    private static String rows() {
        // Each row is written as its columns joined by commas and ended by a newline. Rows are
        // ordered by _id so two snapshots can be compared as plain strings. A null column appends
        // as the text null.
        StringBuilder rows = new StringBuilder();
        for (android.net.Uri table : new android.net.Uri[]{EvvivelContract.Category.CONTENT_URI, EvvivelContract.Staff.CONTENT_URI,
                EvvivelContract.Task.CONTENT_URI, EvvivelContract.DefaultTerms.CONTENT_URI,
                EvvivelContract.Client.CONTENT_URI, EvvivelContract.System.CONTENT_URI}) {
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, "_id")) {
                while (row.moveToNext()) {
                    for (int i = 0; i < row.getColumnCount(); i++) {
                        rows.append(row.getString(i)).append(i + 1 < row.getColumnCount() ? "," : "\n");
                    }
                }
            }
        }
        return rows.toString();
    }

    @Test
    public void logOutFromSettingsLeavesNothingOfTheAccountAndOpensTheTour() throws Exception {
        // Taken before sign-in, this is the seeded state that log out must return the tables to.
        String freshInstall = rows();
        signInOnDevice();
        fullSync();
        // This client is saved only on the device and never synced, and log out must remove it
        // too.
        Client unsent = new Client();
        unsent.setOrganization("Not yet sent Ltd");
        unsent.save(RuntimeEnvironment.getApplication().getContentResolver());
        SettingsActivity settings = fromHome(R.id.home_settings);
        shadowOf(settings).clickMenuItem(R.id.menuLogout);
        // button_right confirms the log out dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        // Idling the main looper lets the work queued by the confirm run before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(TourActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AccountManager.get(settings).getAccountsByType(AuthHelper.ACCOUNT_TYPE).length);
        // Every seeded table, plus the client and system tables, must match the fresh-install
        // snapshot exactly.
        assertEquals(freshInstall, rows());
        for (String key : PreferenceManager.getDefaultSharedPreferences(settings).getAll().keySet()) {
            // The whole key is matched, so no resource_updated_timestamp, no last_sync_date and no
            // key ending in _permitted may remain; a failing key is the message.
            assertFalse(key, key.matches("resource_updated_timestamp|last_sync_date|.*_permitted"));
        }
    }

    /** The session's error that the screen shows, its OK tapped: the password screen. */
    private ConfirmPasswordActivity askedForThePassword(android.app.Activity screen) throws Exception {
        // The dialog can appear only after background work, so it is polled for.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sessionError = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.authorization_error_message),
                ((TextView) sessionError.findViewById(R.id.message)).getText().toString());
        // Tapping OK leads to the password screen.
        sessionError.findViewById(R.id.button_right).performClick();
        return next(screen);
    }

    @Test
    public void aSessionThatCantBeRenewedAsksForThePasswordAgain() throws Exception {
        signInOnDevice();
        AppState session = EvviVelApplication.getInstance().getSession();
        // Kept so the test can show that a new access token replaced it by the end.
        String refused = session.getAccessToken();
        server.expireAccessTokens(account);
        // a refresh token the stand-in never issued, as one already spent
        AccountManager.get(RuntimeEnvironment.getApplication()).setPassword(session.getAccount(), "spent");
        // Home's requests meet the expired token, and since renewal can't succeed, the session
        // error shows.
        ConfirmPasswordActivity confirm = askedForThePassword(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        Dialog sessionError = ShadowDialog.getLatestDialog();
        EditText password = (EditText) confirm.findViewById(R.id.password);
        password.setText("wrong");
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Waits for a dialog other than the session error: the one reporting the wrong password.
        idleUntil(() -> confirm.progressDialog == null && ShadowDialog.getLatestDialog() != sessionError);
        assertEquals(confirm.getString(R.string.confirmpwd_authentication_failed_message_unauthorized),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertFalse(confirm.isFinishing());
        password.setText(PASSWORD);
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        idleUntil(confirm::isFinishing);
        // The new access token differs from the refused one.
        assertFalse(refused.equals(session.getAccessToken()));
        // the stand-in takes the refresh token that the password brought
        assertTrue(session.canReauthorize());
    }

    @Test
    public void aTokenRefusedToTheSyncAsksForThePasswordAndTheNextSyncGoesOn() throws Exception {
        signInOnDevice();
        fullSync();
        LaunchActivity home = open(LaunchActivity.class, null);
        home.findViewById(R.id.home_clients).performClick();
        // Home is paused as it would be behind the clients screen.
        screens.get(home).pause();
        ClientListActivity clients = next(home);
        // home's own requests end first: only the sync meets the refused token
        finishBackgroundWork();
        // Tokens expire only now and the new client exists on the server only now, so the coming
        // sync is the first request to meet both.
        server.expireAccessTokens(account);
        AccountManager.get(clients).setPassword(EvviVelApplication.getInstance().getSession().getAccount(), "spent");
        int globex = account.add("client", "<organization>Globex</organization>");
        fullSync();
        // The clients screen, in front, shows the session error that the sync raised.
        ConfirmPasswordActivity confirm = askedForThePassword(clients);
        EditText password = (EditText) confirm.findViewById(R.id.password);
        password.setText(PASSWORD);
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        idleUntil(confirm::isFinishing);
        // After the password is given, the next sync goes on and brings down the client added on
        // the server.
        fullSync();
        try (Cursor client = clients.getContentResolver().query(EvvivelContract.Client.CONTENT_URI, null,
                "client_id = ?", new String[]{"" + globex}, null)) {
            assertEquals(1, client.getCount());
        }
    }

    @Test
    public void anAccountOnTheModernSystemIsAskedToSwitchAfterASync() throws Exception {
        signInOnDevice();
        // From here on the server reports the account as on the modern system.
        account.modernSystem = true;
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        fullSync();
        // Home, built before the sync, is polled until it starts the switch interstitial.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        AccountSwitchInterstitialActivity interstitial = next(home);
        interstitial.findViewById(R.id.account_switch_button).performClick();
        ShadowLooper.idleMainLooper();
        // Switching signs the user out and starts the tour.
        assertEquals(TourActivity.class.getName(), shadowOf(interstitial).getNextStartedActivity().getComponent().getClassName());
        assertFalse(EvviVelApplication.getInstance().getSession().isLoggedIn());
    }
}
