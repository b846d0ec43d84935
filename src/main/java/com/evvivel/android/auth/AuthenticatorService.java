/*
 * Bound service that creates one Authenticator in onCreate and returns that authenticator's binder
 * to each binding client, such as the account manager.
 */
package com.evvivel.android.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the app's Authenticator.
 */
public class AuthenticatorService extends Service {
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
