/*
 * Home screen that, on each resume, first shows the invoice reports already stored, then starts
 * InvoiceReportsTask with LaunchCallback to refresh them. LaunchRouter then works with the same
 * preferences. The is-due predicates read status strings and seen flags from default preferences.
 * Each banner-showing method except the card reader intro saves its seen flag before showing.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.payments.ReaderActivationReminderActivity;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.view.NotificationView;
import com.evvivel.services.http.CardReaderOrderStatus;

import java.math.BigDecimal;

import app.task.InvoiceReportsTask;

/**
 * The home screen: what the business's invoices have billed and what is still outstanding, per
 * currency, with the card-payment banners and the way into the app's lists. Without an account it
 * sends the user to the tour, where they sign in.
 */
public class LaunchActivity extends BaseActivity {

    NotificationView notificationView;

    private TextView outstandingTicker;
    private TextView billedTicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so the views stay null; onResume checks isFinishing so it
        // never touches them.
        if (!isLoggedIn()) {
            startActivity(new Intent(this, TourActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.launch_activity);
        notificationView = (NotificationView) findViewById(R.id.notification_view);
        outstandingTicker = (TextView) findViewById(R.id.outstanding_ticker);
        billedTicker = (TextView) findViewById(R.id.billed_ticker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        // Stored figures appear at once, before the reports task refreshes them.
        loadOutstandingTickers();

        InvoiceReportsTask reportsTask = new InvoiceReportsTask();
        reportsTask.setContentResolver(getContentResolver());
        reportsTask.setListener(new LaunchCallback(this));
        reportsTask.execute();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Computed before the router runs, because the show methods set seen flags that make these
        // predicates false. If the arrived toast was due, checking afterward would give false and
        // the intro would show as well.
        boolean routed = isKycReminderDue(prefs) || isArrivedToastDue(prefs) || isActivationReminderDue(prefs)
                || isActivationToastDue(prefs);
        new LaunchRouter(this, prefs).run();
        if (!routed && isCardReaderIntroDue(prefs)) {
            showCardReaderIntro();
        }
    }

    /**
     * Shows the stored invoice reports, a line per currency.
     */
    void loadOutstandingTickers() {
        StringBuilder outstanding = new StringBuilder();
        StringBuilder billed = new StringBuilder();
        Cursor cursor = getContentResolver().query(EvvivelContract.InvoiceReport.CONTENT_URI, null, null, null,
                EvvivelContract.InvoiceReport.DEFAULT_SORT);
        try {
            // A null cursor skips the loop, and the finally block closes only a non-null one.
            while (cursor != null && cursor.moveToNext()) {
                String currencyCode = cursor.getString(cursor.getColumnIndex(EvvivelContract.InvoiceReport.CURRENCY_CODE));
                appendTicker(outstanding, getString(R.string.outstanding_and_currency, currencyCode), currencyCode,
                        cursor.getString(cursor.getColumnIndex(EvvivelContract.InvoiceReport.OUTSTANDING)));
                appendTicker(billed, getString(R.string.billed_and_currency, currencyCode), currencyCode,
                        cursor.getString(cursor.getColumnIndex(EvvivelContract.InvoiceReport.BILLED)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        outstandingTicker.setText(outstanding);
        billedTicker.setText(billed);
    }

    private void appendTicker(StringBuilder ticker, String label, String currencyCode, String amount) {
        // A newline goes in only before the second and later entries, so two currencies give two
        // lines; a null amount shows as zero.
        ticker.append(ticker.length() > 0 ? "\n" : "").append(label).append(": ")
                .append(CurrencyUtils.formatCurrency(new BigDecimal(amount == null ? "0" : amount), currencyCode));
    }

    // The card-payment banners, one a visit in LaunchRouter's order, else the card reader intro
    // until the demo or the reader tour is seen; each shows once (Settings' reset flags clears them).

    private static String bestOrderStatus(SharedPreferences prefs) {
        // UNKNOWN when nothing is stored, which matches none of the statuses the predicates test.
        return prefs.getString("cardAppBestOrderStatus", CardReaderOrderStatus.UNKNOWN.toString());
    }

    boolean isKycReminderDue(SharedPreferences prefs) {
        // Only for the account owner; a missing account status defaults to "", which never equals
        // "action_required".
        return getSession().isAccountOwner()
                && "action_required".equals(prefs.getString("cardAppAccountStatus", ""))
                && !prefs.getBoolean("hasSeenKYCReminderToast", false);
    }

    boolean isArrivedToastDue(SharedPreferences prefs) {
        return CardReaderOrderStatus.SHIPPED.toString().equals(bestOrderStatus(prefs))
                && !prefs.getBoolean("hasSeenCardReaderArrivedToast", false);
    }

    boolean isActivationReminderDue(SharedPreferences prefs) {
        String status = bestOrderStatus(prefs);
        // Either CONNECTED or CONFIGURED makes the reminder due.
        return (CardReaderOrderStatus.CONNECTED.toString().equals(status)
                || CardReaderOrderStatus.CONFIGURED.toString().equals(status))
                && !prefs.getBoolean("hasSeenReaderActivationReminder", false);
    }

    boolean isActivationToastDue(SharedPreferences prefs) {
        return CardReaderOrderStatus.ACTIVE.toString().equals(bestOrderStatus(prefs))
                && !prefs.getBoolean("hasSeenCardReaderActivationToast", false);
    }

    private void markSeen(String key) {
        // apply writes to disk in the background, but later reads of the preferences see the flag
        // at once.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, true).apply();
    }

    boolean isCardReaderIntroDue(SharedPreferences prefs) {
        return getSession().isCardReaderSupported() && !prefs.getBoolean("hasSeenCardReaderIntro", false);
    }

    void showKycReminderToast() {
        markSeen("hasSeenKYCReminderToast");
        notificationView.setNotificationTitle(getString(R.string.kyc_reminder_title));
        notificationView.setNotificationButtonText(getString(R.string.kyc_reminder_cta));
        notificationView.setNotificationViewListener(new LaunchKycListener(this));
        notificationView.show();
    }

    void showCardReaderIntro() {
        // Sets no seen flag, so it shows again on every resume while isCardReaderIntroDue holds
        // and no banner was due.
        notificationView.setNotificationTitle(getString(R.string.card_reader_announcement));
        notificationView.setNotificationButtonText(getString(R.string.card_reader_intro_cta));
        notificationView.setNotificationViewListener(new LaunchNotificationListener(this));
        notificationView.show();
    }

    void showReaderArrivedToast() {
        markSeen("hasSeenCardReaderArrivedToast");
        showToast(R.string.reader_arrived_toast, Toast.LENGTH_LONG);
    }

    void showReaderActivationReminder() {
        markSeen("hasSeenReaderActivationReminder");
        startActivity(new Intent(this, ReaderActivationReminderActivity.class));
    }

    void showReaderActivationToast() {
        markSeen("hasSeenCardReaderActivationToast");
        showToast(R.string.reader_activated_toast, Toast.LENGTH_LONG);
    }

    /**
     * A button of the home screen: opens the screen named by its tag.
     */
    public void onNavigationClicked(View view) {
        onViewClicked(view);
        // The tag must be a String holding the full class name of an activity in the app's
        // package; a tag of another type throws ClassCastException.
        startActivity(new Intent().setClassName(this, (String) view.getTag()));
    }
}
