/*
 * Shows a help screen that reports whether the support office is open and offers an email-support
 * action. onCreate inflates the layout, sets up the action bar and sets the office status once. It
 * then looks up the support key view and registers an account listener that is given this
 * activity. Tapping email support starts a send intent whose body lists the device, app version,
 * Android SDK level and, when an account exists, its host. The home button finishes the activity.
 */
package com.evvivel.android.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.util.BusinessHours;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.FreshTextView;

import java.util.Calendar;

public class HelpActivity extends BaseActivity {
	/**
	 * Null until onCreate looks it up.
	 */
	FreshTextView supportKeyView = null;
		
	/**
	 * Create the email body that we are adding to the intent. This informs us
	 * what device, what android version, which account subdomain, and what
	 * app version the user has
	 */
	private String buildEmailBody() {
		final String deviceName = Build.MODEL + " (" + Build.PRODUCT + ")";
		// Build.VERSION.SDK is the API level as a string.
		final String androidVersion = Build.VERSION.SDK;
		String accountInfo = "";
				
		// Without an account, accountInfo stays empty and the body ends after the device and
		// version text.
		if (getAccountHelper().hasAccount()) {
			Account account = getAccountHelper().getAccount();
			AccountManager accountManager = AccountManager.get(this);
			String subdomain = accountManager.getUserData(account, "subdomain");
			// The subdomain gets a fixed domain suffix; for example, acme becomes
			// acme.invoicing.example.
			String account_host = subdomain + ".invoicing.example";
			accountInfo = getString(R.string.help_subdomain, account_host);
		}
		
		String versionName = null;
		try {
			PackageInfo pInfo;
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// For example, versionName 2.1 and versionCode 40 give "2.1 (40)".
			versionName = pInfo.versionName + " (" + Integer.toString(pInfo.versionCode) + ")";
		}
		catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, a fallback string stands in for the version so the
			// email is still built.
			FreshLog.logError(TAG, e.getMessage());
			versionName = getString(R.string.help_version_not_available);
		}
		
		String emailText = getString(R.string.help_email_body,
				deviceName,
				versionName,
				androidVersion);
		
		// The account line is appended after the formatted body rather than passed as a format
		// argument.
		return emailText + accountInfo;
	}
	
	private void registerAccountListener() {
		getAccountHelper().addAccountListener(new SupportKeyCallback(this));
	}

	private void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.evvivel_leaf);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.help_title);
	}

	private void updateOfficeStatus() {
		final TextView isOpen = (TextView) findViewById(R.id.evvivel_open);
		final TextView isClosed = (TextView) findViewById(R.id.evvivel_closed);
        // The calendar is read once and shared by every check below, so all branches judge the
        // same moment.
        final Calendar cal = BusinessHours.getTorontoCalendar();
        final int hoursUntilOpen = BusinessHours.hoursUntilOpen(cal);

        // Branches are tried in order, so the open state wins over every closed variant.
        if (BusinessHours.isBusinessHours(cal)) {
            //Office is open, show the isOpen view and hide the isClosed view
            isOpen.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps each view's layout space, so the screen does not
            // shift between states.
            isClosed.setVisibility(View.INVISIBLE);
        } else if (!BusinessHours.isBusinessHours(cal) && hoursUntilOpen == 1) {
            //If not Business Hours and 1 hour away from Open
            isOpen.setVisibility(View.INVISIBLE);
            isClosed.setText(R.string.help_evvivel_soon);
            isClosed.setVisibility(View.VISIBLE);
        } else if (!BusinessHours.isBusinessHours(cal) && hoursUntilOpen == -1) {
            //If not Business Hours and is the weekend
            isOpen.setVisibility(View.INVISIBLE);
            isClosed.setText(R.string.help_evvivel_weekend);
            isClosed.setVisibility(View.VISIBLE);
        } else {
            //If office is closed, show isClosed view and set text
            isOpen.setVisibility(View.INVISIBLE);
            // Any count not matched above, for example 5, is formatted into the closed message.
            isClosed.setText(String.format(getString(R.string.help_evvivel_closed), hoursUntilOpen));
            isClosed.setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setUpActionBar();

		updateOfficeStatus();
		
		// Assigned before the account listener is registered.
		supportKeyView = (FreshTextView)findViewById(R.id.support_key);
		
		registerAccountListener();
	}
	
	public void onEmailSupportClicked(View v) {
		trackClick(v);

	    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
	                         new String[] {"support@invoicing.example"});
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
	                         getString(R.string.help_email_subject));
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildEmailBody());
	    // The message/rfc822 type limits the send intent to apps that handle email messages.
	    emailIntent.setType("message/rfc822");
	    startActivity(emailIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		trackMenuItemSelected(item);
		// Only home is handled, but every item, handled or not, is reported as consumed by
		// returning true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return true;
	}
}
