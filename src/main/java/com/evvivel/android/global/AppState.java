package com.evvivel.android.global;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import analytics.tracking.AnalyticsDispatcher;
import com.evvivel.android.activity.TourActivity;
import com.evvivel.android.auth.AuthCredentials;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.model.Staff;
import com.evvivel.android.model.SystemSettings;
import com.evvivel.android.payments.CardReaderController;
import com.evvivel.android.payments.PaymentController;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.client.ApiFactory;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.transport.BearerAuthorizer;
import com.evvivel.client.transport.ReauthorizeHandler;
import com.evvivel.services.entities.masterlock.SupportKey;
import com.evvivel.services.http.MasterlockHttp;

import app.http.client.ApiClientFactory;
import app.http.client.MasterlockCallback;
import app.http.client.MasterlockException;
import app.http.client.PaymentClient;
import app.task.CardReaderSyncTask;

import core.media.app.ImageUploader;
import app.timer.PersistentTimer;

import java.io.File;

/**
 * The session: the Android account the app signs in and syncs under, and what the screens ask of
 * it. One instance per application, reached through EvviVelApplication.getSession().
 */
public class AppState implements AccountManagerCallback<Boolean>, ReauthorizeHandler {

    /**
     * Told when the account's settings have changed and when a logout has finished.
     */
    public interface SettingsListener {
        default void onSettingsChanged() {
        }

        default void onLogoutComplete() {
        }
    }

    private final Context context;
    private SettingsListener settingsListener;
    private PersistentTimer timer;
    private final BearerAuthorizer authorizer = new BearerAuthorizer(null);
    private ImageUploader imageUploader;
    private PaymentController paymentController;

    AppState(Context context) {
        this.context = context;
    }

    public static AppState getInstance(Context context) {
        return ((EvviVelApplication) context.getApplicationContext()).getSession();
    }

    /**
     * The account of the app's type, or null before sign-in.
     */
    public Account getAccount() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(AuthHelper.ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public boolean isLoggedIn() {
        return getAccount() != null;
    }

    public boolean hasAccount() {
        return isLoggedIn();
    }

    public boolean isSyncEnabled() {
        return isLoggedIn();
    }

    /**
     * Whether the client pull asks only for the clients changed since the last one, as ClientSyncHandler
     * does by default; a forced full sync turns it off.
     */
    public boolean isClientFilterEnabled() {
        return true;
    }

    public boolean canSync() {
        return isSyncEnabled();
    }

    public boolean isOnline() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    private String getUserData(String key) {
        Account account = getAccount();
        return account == null ? null : AccountManager.get(context).getUserData(account, key);
    }

    public String getSubdomain() {
        return getUserData("subdomain");
    }

    /**
     * The signed-in staff member's server id, 0 while it is not known.
     */
    public int getCurrentStaffId() {
        String staffId = getUserData("staff_id");
        return staffId == null ? 0 : Integer.parseInt(staffId);
    }

    public int getStaffId() {
        return getCurrentStaffId();
    }

    /**
     * The name the user signs in with; the account is stored under it.
     */
    public String getAccountName() {
        Account account = getAccount();
        return account == null ? null : account.name;
    }

    public String getEmailAddress() {
        return getAccountName();
    }

    public String getUsername() {
        return getAccountName();
    }

    public String getAccessToken() {
        Account account = getAccount();
        return account == null ? null : AccountManager.get(context).peekAuthToken(account, AuthHelper.ACCOUNT_TYPE);
    }

    public void setAccessToken(String accessToken) {
        AccountManager.get(context).setAuthToken(getAccount(), AuthHelper.ACCOUNT_TYPE, accessToken);
    }

    /**
     * The signed-in staff member as synced into the provider, or null before the first sync.
     */
    public Staff getCurrentStaff() {
        return Staff.findByStaffId(context.getContentResolver(), getCurrentStaffId());
    }

    public Staff getStaff() {
        return getCurrentStaff();
    }

    public Staff getCurrentUser() {
        return getCurrentStaff();
    }

    public Staff getUser() {
        return getCurrentStaff();
    }

    /**
     * Staff id 1 is the account's owner, its administrator; every other staff member is a staff
     * user.
     */
    public boolean isAccountOwner() {
        return getCurrentStaffId() == 1;
    }

    public boolean isAdmin() {
        return isAccountOwner();
    }

    /**
     * The account's web address, where its clients view what is sent to them.
     */
    public String getViewUrl() {
        return "https://" + getSubdomain() + "." + AuthHelper.getServerDomain(context);
    }

    /**
     * A staff member of the account is signed in (the owner too); without one the app works on
     * its own data alone.
     */
    public boolean isStaffUser() {
        return getCurrentStaffId() != 0;
    }

    private SystemSettings getSystemSettings() {
        return SystemSettings.load(context.getContentResolver());
    }

    public String getCurrencyCode() {
        return getSystemSettings().getCurrencyCode();
    }

    /**
     * Only a trial has days left.
     */
    public boolean isPaidAccount() {
        return getSystemSettings().getDaysLeft() == null;
    }

    /**
     * New documents may be made while the account is paid or its trial runs.
     */
    public boolean canCreate() {
        Integer daysLeft = getSystemSettings().getDaysLeft();
        return daysLeft == null || daysLeft > 0;
    }

    /**
     * The time tracking timer, restored from the preferences when first asked for.
     */
    public PersistentTimer getTimer() {
        if (timer == null) {
            timer = new PersistentTimer(context, EvviVelApplication.getInstance().getEventBus());
        }
        return timer;
    }

    /**
     * Only the owner may upgrade the plan or change the account's currency.
     */
    public boolean canUpgrade() {
        return isAdmin();
    }

    public boolean canEditCurrency() {
        return isAdmin();
    }

    /**
     * Compound taxes exist only in Canada (Quebec and PEI, which the tax screen checks).
     */
    public boolean allowsCompoundTax() {
        return isCanadian();
    }

    /**
     * The release-candidate servers chosen in the settings' debug section.
     */
    public boolean isStaging() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("usesRCProductionApi", false);
    }

    /**
     * The account's settings have arrived with the first sync.
     */
    public boolean isSettingsReady() {
        return getSystemSettings().getRowId() != null;
    }

    public boolean isCanadian() {
        return "Canada".equals(getSystemSettings().getCountry());
    }

    /**
     * The XML API of the signed-in account. Requests carry the access token; one the server
     * refuses is renewed with the refresh token (canReauthorize).
     */
    public EvviVelApi getApi() {
        authorizer.setToken(getAccessToken());
        EvviVelApi api = ApiFactory.create(getSubdomain(), AuthHelper.getServerDomain(context) + "/api/xml",
                AuthHelper.USER_AGENT);
        api.setConnectionAuthorizer(authorizer);
        api.setReauthorizer(this);
        return api;
    }

    public EvviVelApi getApiClient() {
        return getApi();
    }

    public EvviVelApi getSession() {
        return getApi();
    }

    private ApiClientFactory getJsonClients() {
        authorizer.setToken(getAccessToken());
        return new ApiClientFactory(AuthHelper.getServerDomain(context), AuthHelper.USER_AGENT);
    }

    /**
     * What runs right after sign-in: the card-payment state of the account.
     */
    public CardReaderSyncTask<Void, Void> getInitialSyncTask() {
        ApiClientFactory clients = getJsonClients();
        return new CardReaderSyncTask<Void, Void>(context, clients.masterlockClient(authorizer, this),
                clients.paymentClient(authorizer, this));
    }

    /**
     * The card payments API of the signed-in account.
     */
    public PaymentClient getCardAppClient() {
        return getJsonClients().paymentClient(authorizer, this);
    }

    /**
     * Asks for a support key, which the callback gets to show the user.
     */
    public void addAccountListener(MasterlockCallback<SupportKey> callback) {
        getJsonClients().masterlockClient(authorizer, this).fetchSupportKey(AuthHelper.USER_AGENT, callback);
    }

    /**
     * The analytics dispatcher that the application started.
     */
    public AnalyticsDispatcher getAnalytics() {
        return ((EvviVelApplication) context.getApplicationContext()).getAnalytics();
    }

    /**
     * The card-payment SDK, with its gateway under the server domain.
     */
    public ImageUploader getImageUploader() {
        if (imageUploader == null) {
            imageUploader = new ImageUploader(context,
                    "https://gateway." + AuthHelper.getServerDomain(context) + "/v2/");
        }
        return imageUploader;
    }

    /**
     * The one payment controller: card reader, payments API and invoice reload of the account.
     */
    public PaymentController getPaymentController() {
        if (paymentController == null) {
            EvviVelApplication application = (EvviVelApplication) context.getApplicationContext();
            paymentController = new PaymentController(
                    new CardReaderController(context, application.getEventBus(), getImageUploader()),
                    getCardAppClient(), getApi(), getAnalytics(), application.getEventBus(), context.getResources());
        }
        return paymentController;
    }

    /**
     * Card readers are ordered by the account's owner.
     */
    public boolean canOrderCardReader() {
        return isAccountOwner();
    }

    public void fetchMe(MasterlockCallback<MasterlockHttp.MeResponse> callback) {
        getJsonClients().masterlockClient(authorizer, this).fetchMe(callback);
    }

    /**
     * The access token was refused: a new pair is asked for with the refresh token and stored.
     */
    @Override
    public boolean canReauthorize() {
        Account account = getAccount();
        if (account == null) {
            return false;
        }
        String host = AuthHelper.getServerDomain(context);
        AuthCredentials refresh = AuthCredentials.createRefresh(context, getSubdomain(), host, account.name, null,
                AccountManager.get(context).getPassword(account));
        try {
            MasterlockHttp.BearerTokenResponse tokens = AuthHelper.requestToken(refresh, getSubdomain());
            AuthHelper.addOrUpdateAccount(context, AuthCredentials.createRefresh(context, getSubdomain(), host,
                    account.name, tokens.access_token, tokens.refresh_token));
            authorizer.setToken(tokens.access_token);
            return true;
        } catch (MasterlockException e) {
            return false;
        }
    }

    /**
     * Card payments need the account's payment gateway, which the initial sync stores.
     */
    public boolean isCardPaymentsEnabled() {
        return !PreferenceManager.getDefaultSharedPreferences(context).getString("cardAppGatewayId", "").isEmpty();
    }

    public boolean isCardPaymentEnabled() {
        return isCardPaymentsEnabled();
    }

    /**
     * The card reader plugs into the headset jack and talks through its microphone line.
     */
    public boolean isCardReaderSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * The company's name and address are the administrator's to change.
     */
    public boolean canEditCompanyInfo() {
        return isAdmin();
    }

    /**
     * The account's default terms are the administrator's to change.
     */
    public boolean canUpdateDefaultTerms() {
        return isAdmin();
    }

    /**
     * Payment gateways such as PayPal are the administrator's to connect or remove.
     */
    public boolean isPayPalEnabled() {
        return isAdmin();
    }

    /**
     * Whether the signed-in user is a client of the business rather than one of its staff. Only
     * staff members sign in here: the session holds a staff id (getCurrentStaffId).
     */
    public boolean isClient() {
        return false;
    }

    /**
     * Bound to a server account: the reports live on the server.
     */
    public boolean isBound() {
        return isLoggedIn();
    }

    /**
     * Signing in starts on the tour's login page.
     */
    public void startLogin() {
        context.startActivity(new Intent(context, TourActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Told once the logout has finished.
     */
    public void setSettingsListener(SettingsListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    /**
     * Removes the account with its tokens, its data (the database is made anew, with its seed
     * rows) and its sync state; the next sign-in starts with an initial sync.
     */
    public void logout() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit().remove("initial_sync_completed")
                .remove("resource_updated_timestamp").remove("last_sync_date").remove("last_full_sync_date");
        for (String key : preferences.getAll().keySet()) {
            // the account's permissions and pulls per table, and its card payments
            if (key.matches(".*_(permitted|pull_success_timestamp|pull_status)|cardApp.*")) {
                editor.remove(key);
            }
        }
        editor.apply();
        AccountManager.get(context).removeAccount(getAccount(), this, null);
        paymentController = null;
        context.getContentResolver().delete(EvvivelContract.BASE_URI, null, null);
        for (File receipt : context.getDir("receipts", Context.MODE_PRIVATE).listFiles()) {
            receipt.delete();
        }
    }

    /**
     * Logs out and tells the listener once done.
     */
    public void execute(SettingsListener listener) {
        setSettingsListener(listener);
        logout();
    }

    /**
     * Invoices may be made unless the server has refused this user the invoice table.
     */
    public boolean canCreateInvoices() {
        return new PermissionStore(context).hasPermission(EvvivelContract.Invoice.ENTITY.getTable());
    }

    @Override
    public void run(AccountManagerFuture<Boolean> future) {
        if (settingsListener != null) {
            settingsListener.onLogoutComplete();
        }
    }
}
