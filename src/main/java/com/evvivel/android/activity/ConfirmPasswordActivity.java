/*
 * Asks the signed-in user to re-enter their password and checks it against the server.
 * onLoginClick first requires a network and a non-blank password. It then builds password
 * credentials from the stored email address, server domain and account name, and shows a progress
 * dialog. A BearerTokenTask runs with those credentials and reports to a
 * ConfirmPasswordResultCallback that holds this activity. Failures are shown through the
 * showErrorDialog pair, which closes with ConfirmPasswordDismissListener by default.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.evvivel.android.R;
import com.evvivel.android.auth.AuthCredentials;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.global.AppState;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.util.SimStateUtils;
import com.evvivel.android.view.MessageDialog;

import app.task.BearerTokenTask;

/**
 * It displays a password confirming page.
 *
 */
public class ConfirmPasswordActivity extends BaseActivity {
    protected short retryCount = 0;

    /**
     * The password was accepted: the count of wrong ones starts over.
     */
    void onConfirmationFinished() {
        retryCount = 0;
    }

    private EditText passwordField;
    /**
     * Package-visible and kept in a field, so the dialog stays reachable through the activity
     * reference the result callback receives after onLoginClick returns.
     */
    ProgressDialog progressDialog;

    private void setupActionBar() {
        final ActionBar actionBar = this.getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setTitle(R.string.confirmpwd_activity_title);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    private void setupPasswordField() {
        this.passwordField = (EditText) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new ConfirmPasswordEditorActionListener(this));
    }

    @Override
    public void onBackPressed() {
    }

    public void showValidationFailed() {
        Resources resources = getResources();
        showErrorDialog(resources.getString(R.string.confirmpwd_validation_failed_title),
                resources.getString(R.string.confirmpwd_validation_failed_message),
                resources.getString(R.string.OK));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide-up entry here pairs with the slide-down set in onPause.
        this.overridePendingTransition(R.anim.slide_up, R.anim.hold);
        setContentView(R.layout.confirm_pwd_activity);
        this.setupPasswordField();
        this.setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.done_menu, menu);

        MenuItem item = menu.findItem(R.id.done);

        View view = item.getActionView();
        // The done item's action view does not raise onOptionsItemSelected by itself, so its
        // clicks go to ConfirmPasswordClickListener.
        view.setOnClickListener(new ConfirmPasswordClickListener(this));
        return true;
    }

    public void onLoginClick(View view) {
        final Resources resources = this.getResources();
        onViewClicked(view);

        // The network check comes first, so offline taps never validate the password or start the
        // task.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            this.showErrorDialog(
                    this.getString(R.string.login_validation_failed_network_title),
                    this.getString(R.string.login_validation_failed_message_network),
                    this.getString(R.string.OK));
            return;
        }

        // Only the emptiness check trims the text, so a password of only spaces is treated as empty.
        final String passwordText = this.passwordField.getText().toString();

        final String emailAddress = getAppComponent().getEmailAddress();
        final String serverDomain = AuthHelper.getServerDomain(this);
        final String accountName = getAppComponent().getAccountName();

        // validate
        if (TextUtils.isEmpty(passwordText.trim())) {
            this.showValidationFailed();
        } else {
            // The untrimmed text is sent, so leading and trailing spaces stay part of the
            // password.
            final AuthCredentials credentials = AuthCredentials.createPassword(this.getApplicationContext(), emailAddress,
                    serverDomain, accountName, passwordText);

            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setTitle(resources.getString(R.string.confirmpwd_please_wait_title));
            this.progressDialog.setMessage(resources.getString(R.string.confirmpwd_please_wait_message));
            this.progressDialog.show();

            final AppState appState = AppState.getInstance(this.getApplicationContext());
            // The callback gets the same email, domain and account name used for the credentials,
            // along with the resources for its messages.
            new BearerTokenTask<>(appState.getSubdomain(), new ConfirmPasswordResultCallback(this, emailAddress,
                    serverDomain, accountName, resources)).execute(new AuthCredentials[]{credentials});
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.onMenuItemPrepared(item);

        // Every item returns true, and ids other than home are swallowed rather than passed to
        // super.
        switch (item.getItemId()) {

        case android.R.id.home:
            this.finish();
            break;
        default:
            break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        this.overridePendingTransition(R.anim.hold, R.anim.slide_down);
        super.onPause();
    }

    public void onPhoneNumberClick(View view) {
        // With no ready SIM the tap does nothing. ACTION_DIAL only opens the dialer with the
        // number filled in and places no call.
        if (SimStateUtils.isSimReady(getApplicationContext())) {
            final String phoneNumber = this.getString(R.string.tel_evvivel_north_america);
            final Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(phoneNumber));
            this.startActivity(intent);
        }
    }

    protected void showErrorDialog(String title, String message, String buttonTitle) {
        this.showErrorDialog(title, message, buttonTitle, new ConfirmPasswordDismissListener(this));
    }

    protected void showErrorDialog(String title, String message, String buttonTitle,
            DialogInterface.OnClickListener listener) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(buttonTitle, listener);
        dialog.show();
    }

}
