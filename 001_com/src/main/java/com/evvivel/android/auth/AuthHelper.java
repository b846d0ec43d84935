package com.evvivel.android.auth;

/**
 * Sign-in: the token calls and the Android account that keeps the tokens.
 */
public class AuthHelper {

    /**
     * Type of the account the app signs in under (xml/authenticator.xml, xml/syncadapter.xml).
     */
    public static final String ACCOUNT_TYPE = "com.evvivel.android";
}
