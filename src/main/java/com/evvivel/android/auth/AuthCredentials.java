package com.evvivel.android.auth;

import android.content.Context;

import com.evvivel.android.R;

/**
 * What a token request is made with, and what the account keeps after it: the user's name and
 * password, or the tokens once signed in, with the server domain (host) and the account's
 * subdomain. The app's OAuth client id and secret come from its resources.
 */
public class AuthCredentials {

    private String username;
    private String password;
    private String subdomain;
    private String host;
    private String accountName;
    private String accessToken;
    private String refreshToken;
    private final String clientId;
    private final String clientSecret;

    private AuthCredentials(Context context) {
        clientId = context.getString(R.string.oauth_client_id);
        clientSecret = context.getString(R.string.oauth_client_secret);
    }

    public static AuthCredentials createPassword(Context context, String username, String host,
                                                 String accountName, String password) {
        AuthCredentials credentials = new AuthCredentials(context);
        credentials.username = username;
        credentials.host = host;
        credentials.accountName = accountName;
        credentials.password = password;
        return credentials;
    }

    public static AuthCredentials createRefresh(Context context, String subdomain, String host,
                                                String accountName, String accessToken, String refreshToken) {
        AuthCredentials credentials = new AuthCredentials(context);
        credentials.subdomain = subdomain;
        credentials.host = host;
        credentials.accountName = accountName;
        credentials.accessToken = accessToken;
        credentials.refreshToken = refreshToken;
        return credentials;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public String getHost() {
        return host;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
