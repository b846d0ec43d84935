package com.evvivel.android.global;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.util.NetworkUtils;

/**
 * The session: the Android account the app signs in and syncs under, and what the screens ask of
 * it. One instance per application, reached through EvviVelApplication.getSession().
 */
public class AppState {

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
}
