/*
 * Receives the outcome of a bearer-token request made while confirming a password. On success it
 * dismisses the progress dialog and notifies the activity. When a token response is present, it
 * also stores the access and refresh tokens in the account and finishes. On failure it dismisses
 * the dialog and picks a message. Unauthorized responses count up the activity's retry counter,
 * and the third one shows an error dialog with its own click handler. Any other failure gets a
 * network message.
 */
package com.evvivel.android.activity;

import android.content.res.Resources;

import app.http.client.MasterlockException;
import app.task.BearerTokenTask;

import com.evvivel.android.R;
import com.evvivel.android.auth.AuthCredentials;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.services.http.MasterlockHttp;

import java.net.HttpURLConnection;

class ConfirmPasswordResultCallback implements BearerTokenTask.Callback2 {
	final ConfirmPasswordActivity activity;
	final String email;
	final String host;
	final String accountName;
	final Resources resources;
	
	ConfirmPasswordResultCallback(ConfirmPasswordActivity activity, String email, String host, String accountName, Resources resources) {
		this.activity = activity;
		this.email = email;
		this.host = host;
		this.accountName = accountName;
		this.resources = resources;
	}

	@Override
	public void onSuccess(MasterlockHttp.BearerTokenResponse btr) {
		// Nulling the field after dismissing keeps a later callback on either path from dismissing
		// the same dialog again.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
		
		activity.onConfirmationFinished();
	
		String accessToken = null;
		String refreshToken = null;
		if (btr != null) {
			accessToken = btr.access_token;
			refreshToken = btr.refresh_token;
		}
		// A null response still dismisses the dialog and notifies the activity, but stores no
		// tokens and leaves the activity open.
		if (btr != null) {
			AuthCredentials authCredentials = AuthCredentials.createRefresh(activity, activity.getSession().getSubdomain(), host, accountName,accessToken,refreshToken);

			activity.getAccountHelper().setAccessToken(accessToken);
			AuthHelper.addOrUpdateAccount(activity, authCredentials);
			activity.finish();
		}
	}

	@Override
	public void onException(MasterlockException e) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}

		// A null exception or any status other than 401 falls through to the network message
		// below.
		if (e != null && e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			activity.retryCount++;
			
			// The count is checked with ==, so only the third 401 shows the goodbye dialog; counts
			// such as 1, 2 or 4 show the unauthorized alert.
			if (activity.retryCount == 3) {
				activity.showErrorDialog(
						resources.getString(R.string.login_authentication_failed_title), 
						resources.getString(R.string.confirmpwd_authentication_failed_message_goodbye), 
						resources.getString(R.string.OK), 
						new DialogClickHandler(this));
			}
			else
				activity.showAlert(
						resources.getString(R.string.login_authentication_failed_title), 
						resources.getString(R.string.confirmpwd_authentication_failed_message_unauthorized), 
						resources.getString(R.string.OK));
		}
		else {
			activity.showAlert(
					resources.getString(R.string.login_authentication_failed_title), 
					resources.getString(R.string.confirmpwd_authentication_failed_message_network), 
					resources.getString(R.string.OK));
		}
	}

}
