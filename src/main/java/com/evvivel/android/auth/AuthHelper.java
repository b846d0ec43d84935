package com.evvivel.android.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.preference.PreferenceManager;

import com.evvivel.android.R;
import com.evvivel.android.global.AppState;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.services.http.MasterlockHttp;

import app.http.client.ApiClientFactory;
import app.http.client.MasterlockClient;
import app.http.client.MasterlockException;

/**
 * Sign-in: the token calls and the Android account that keeps the tokens.
 */
public class AuthHelper {

    /**
     * Type of the account the app signs in under (xml/authenticator.xml, xml/syncadapter.xml).
     */
    public static final String ACCOUNT_TYPE = "com.evvivel.android";

    public static final String USER_AGENT = "Evvivel Android";

    /**
     * Asks the sign-in server for tokens of the account target (its subdomain): with the
     * password the credentials hold, else with their refresh token.
     */
    public static MasterlockHttp.BearerTokenResponse requestToken(AuthCredentials credentials, String target)
            throws MasterlockException {
        MasterlockClient client = new ApiClientFactory(credentials.getHost(), USER_AGENT).masterlockClient();
        if (credentials.getPassword() != null) {
            return client.passwordToken(new MasterlockHttp.PasswordTokenRequest(credentials.getUsername(),
                    credentials.getPassword(), target, credentials.getClientId(), credentials.getClientSecret()));
        }
        return client.refreshToken(new MasterlockHttp.RefreshTokenRequest(credentials.getRefreshToken(), target,
                credentials.getClientId(), credentials.getClientSecret()));
    }

    /**
     * The domain the app's servers are under: the server_domain setting, else the app's own.
     */
    public static String getServerDomain(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_domain", context.getString(R.string.server_domain));
    }

    /**
     * Stores the signed-in account: the refresh token as its password, the access token, and
     * the subdomain as user data; its data syncs with the provider, and analytics names its user.
     */
    public static void addOrUpdateAccount(Context context, AuthCredentials credentials) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account(credentials.getAccountName(), ACCOUNT_TYPE);
        if (!accountManager.addAccountExplicitly(account, credentials.getRefreshToken(), null)) {
            accountManager.setPassword(account, credentials.getRefreshToken());
        }
        accountManager.setAuthToken(account, ACCOUNT_TYPE, credentials.getAccessToken());
        if (credentials.getSubdomain() != null) {
            accountManager.setUserData(account, "subdomain", credentials.getSubdomain());
        }
        ContentResolver.setIsSyncable(account, EvvivelContract.BASE_URI.getAuthority(), 1);
        ContentResolver.setSyncAutomatically(account, EvvivelContract.BASE_URI.getAuthority(), true);
        // analytics hits from now on carry who is signed in
        AppState.getInstance(context).getAnalytics().setUserId(credentials.getAccountName());
    }
}
