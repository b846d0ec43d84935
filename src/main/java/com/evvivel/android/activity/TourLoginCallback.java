/*
 * Finishes the tour's login once a bearer token request returns. On success it replaces the login
 * progress dialog with an initial-sync dialog, saves an account built from the token response and
 * the original credentials, and starts the initial sync task with a TourSyncListener. On an
 * exception it closes any progress dialog and shows an alert whose message depends on whether the
 * server answered 401. The activity's progressDialog field is shared with other tour code, so it
 * is set to null whenever its dialog is dismissed.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;

import com.evvivel.android.R;
import com.evvivel.android.auth.AuthCredentials;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.services.http.MasterlockHttp;

import app.http.client.MasterlockException;
import app.task.BearerTokenTask;
import app.task.CardReaderSyncTask;

import java.net.HttpURLConnection;

class TourLoginCallback implements BearerTokenTask.Callback2 {
    final TourActivity activity;
    final AuthCredentials session;

    TourLoginCallback(TourActivity activity, AuthCredentials session) {
        this.activity = activity;
        this.session = session;
    }
    
    @Override
    public void onSuccess(MasterlockHttp.BearerTokenResponse result) {
        // The login dialog is closed and cleared before prepareInitialSync so that a new dialog
        // can take its place.
        activity.progressDialog.dismiss();
        activity.progressDialog = null;

        activity.prepareInitialSync();
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage(activity.getString(R.string.initial_sync_progress_message));
        // Neither the back button nor an outside touch can close the sync dialog; it stays until
        // code such as TourCleanupRunnable dismisses it.
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.show();

        // The subdomain typed on the login page is the default, trimmed, so " shop " becomes
        // "shop"; a subdomain returned by the server takes its place.
        String subdomain = activity.pagerAdapter.loginPage.userDomain.getText().toString().trim();
        if (result.subdomain != null) subdomain = result.subdomain;
        if (result != null) {
            // The stored account keeps the host and account name of the login credentials but
            // takes the new access and refresh tokens from the response.
            AuthCredentials accountData = AuthCredentials.createRefresh(
                    activity.getApplicationContext(),
                    subdomain,
                    session.getHost(),
                    session.getAccountName(),
                    result.access_token,
                    result.refresh_token
            );
            AuthHelper.addOrUpdateAccount(activity, accountData);
        }

        CardReaderSyncTask syncTask = EvviVelApplication.getInstance()
                .getSession()
                .getInitialSyncTask();
        // TourSyncListener decides what follows the initial sync: a full sync on success, or a
        // failure event otherwise.
        syncTask.setCallback(new TourSyncListener(this));
        if (syncTask != null) {
            syncTask.execute();
        }
    }
    
    @Override
    public void onException(MasterlockException e) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }

        // Only HTTP 401 means the credentials were rejected; any other status, or a null
        // exception, is reported as a network problem.
        if (e != null && e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            activity.showAlert(
                    activity.getResources().getString(R.string.login_authentication_failed_title),
                    activity.getResources().getString(R.string.login_authentication_failed_message_unauthorized),
                    activity.getResources().getString(R.string.OK)
            );
        } else {
            activity.showAlert(
                    activity.getResources().getString(R.string.login_authentication_failed_title),
                    activity.getResources().getString(R.string.login_authentication_failed_message_network),
                    activity.getResources().getString(R.string.OK)
            );
        }
    }
}
