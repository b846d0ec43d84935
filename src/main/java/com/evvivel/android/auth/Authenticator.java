/*
 * Answers the system's account requests for the app's account type. Adding an account, or asking
 * for a token when none is stored, returns an intent bundle. The system then starts an activity
 * that carries the caller's response object. A stored token is returned directly in a result
 * bundle. The remaining requests return null, report no features, or throw.
 */
package com.evvivel.android.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvivel.android.activity.ConfirmPasswordActivity;
import com.evvivel.android.activity.TourActivity;

/**
 * The app's account type for the system: an account is added by signing in on the tour, and a
 * missing token is asked for again with the password.
 */
public class Authenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the bundle form of an "ask the user" result: the system launches the KEY_INTENT
     * extra, and the started activity gets the response to report its outcome through.
     */
    private Bundle intentBundle(Class<?> activity, AccountAuthenticatorResponse response) {
        Intent intent = new Intent(context, activity);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // The requested type, features and options are ignored; every add request opens the tour
        // activity.
        return intentBundle(TourActivity.class, response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // Only the token already stored in the account manager is checked; no network request is
        // made here.
        String token = AccountManager.get(context).peekAuthToken(account, authTokenType);
        if (token == null) {
            // With no stored token, the caller gets the password confirmation activity to start
            // instead of a token.
            return intentBundle(ConfirmPasswordActivity.class, response);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // No feature is supported, so every feature check reports false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
