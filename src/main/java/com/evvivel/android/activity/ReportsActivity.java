/*
 * Shows the reports screen and, for a bound account with a network connection, requests a report
 * by running CreateSessionTask with a ReportsExportListener built from this activity and the
 * chosen report type. The button label and the browser row follow the bound state and are updated
 * on each resume. openBrowser and emailReport each take a report URL and hand it to a browser or
 * an email app. Unbound or offline requests only show a toast.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.task.CreateSessionTask;

import com.evvivel.android.R;
import com.evvivel.android.util.NetworkUtils;

public class ReportsActivity extends BaseActivity {
    /**
     * Report type codes passed to ReportsExportListener: the email button sends 1 and the
     * launch-browser button sends 2.
     */
    private final int boundOption = 1;
    private final int unboundOption = 2;
    private String email;

    private void configureActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.reports);
    }

    private void updateButtons() {
        // When bound, the main button asks for an emailed report and the browser row is shown.
        // When not bound, the button reads as create account and the row is removed from the
        // layout with GONE.
        if (getAppComponent().isBound()) {
            ((Button) findViewById(R.id.email_or_create_account_button)).setText(R.string.reports_email_me);
            findViewById(R.id.launch_browser_container).setVisibility(View.VISIBLE);
        } else {
            ((Button) findViewById(R.id.email_or_create_account_button)).setText(R.string.create_account);
            findViewById(R.id.launch_browser_container).setVisibility(View.GONE);
        }
    }

    private void requestReport(int reportType) {
        // The four branches cover every pairing of bound and network state. Only bound and online
        // starts the task, bound but offline gets the offline message, and both unbound cases get
        // the same unbound message.
        if (getAppComponent().isBound() && NetworkUtils.isNetworkAvailable(this)) {
            ReportsExportListener exportListener = new ReportsExportListener(this, reportType);
            new CreateSessionTask(exportListener).execute("mobileReport");
        } else if (getAppComponent().isBound() && !NetworkUtils.isNetworkAvailable(this)) {
            showToastResource(R.string.reports_offline_denied, Toast.LENGTH_SHORT);
        } else if (!getAppComponent().isBound() && NetworkUtils.isNetworkAvailable(this)) {
            showToastResource(R.string.reports_unbound_denied, Toast.LENGTH_SHORT);
        } else if (!getAppComponent().isBound() && !NetworkUtils.isNetworkAvailable(this)) {
            showToastResource(R.string.reports_unbound_denied, Toast.LENGTH_SHORT);
        }
    }

    final void openBrowser(String reportUrl) {
        if (reportUrl != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(reportUrl));
            // NEW_TASK with CLEAR_TOP starts the browser in its own task, and a null URL gets an
            // error toast instead of an intent.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            showToastResource(R.string.error_browser_open, Toast.LENGTH_SHORT);
        }
    }

    final void emailReport(String reportUrl) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The recipient is the account's own email, read when the report is sent. The body string takes
        // reportUrl through one format placeholder.
        email = getAppComponent().getEmailAddress();
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.reports_email_subject));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(this.getString(R.string.reports_email_body), reportUrl));
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        startActivity(emailIntent);
    }

    @Override
    public String getScreenName() {
        // Appends the bound state to the base screen name, e.g. a base name of Reports gives
        // ReportsBound or ReportsUnbound.
        if (getAppComponent().isBound()) {
            return String.format("%s%s", super.getScreenName(), "Bound");
        } else {
            return String.format("%s%s", super.getScreenName(), "Unbound");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports);
        configureActionBar();
        email = getAppComponent().getEmailAddress();
    }

    public void onEmailOrCreateAccountClicked(View v) {
        onViewClicked(v);
        if (getAppComponent().isBound()) {
            requestReport(boundOption);
        }
    }

    public void onLaunchBrowserClicked(View v) {
        onViewClicked(v);
        requestReport(unboundOption);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        // Every item is reported as handled by returning true, and only home closes the screen.
        if (item.getItemId() == android.R.id.home) {
            ReportsActivity.this.finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the labels follow a bound state that changed while the screen
        // was in the background.
        updateButtons();
    }
}
