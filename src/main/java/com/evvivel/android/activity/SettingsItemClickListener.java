/*
 * Turns a tap in one settings section into an action: the tapped position is looked up in that
 * section's adapter, and the option found picks a screen to start, clears stored flags, or opens a
 * demo invoice. The settings activity serves as the Context for every intent and as the source of
 * the app component and content resolver used by the payment checks, which run at tap time, not
 * when the list is built.
 */
package com.evvivel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import app.adapters.SettingsOptionAdapter;

import com.evvivel.android.model.Gateway;
import com.evvivel.android.payments.CardReaderFeatureTourActivity;
import com.evvivel.android.util.DemoUtils;
import com.evvivel.android.util.PaymentChecks;

/**
 * One instance is bound to one section adapter, so the same position in two sections can lead to
 * different options.
 */
class SettingsItemClickListener implements AdapterView.OnItemClickListener {

    final SettingsActivity settingsActivity;
    final SettingsOptionAdapter section;
    
    /**
     * This holds the same adapter reference as section, not a copy.
     */
    private SettingsOptionAdapter sectionCopy;

    SettingsItemClickListener(SettingsActivity settingsActivity, SettingsOptionAdapter section) {
        this.settingsActivity = settingsActivity;
        this.section = section;
        this.sectionCopy = this.section;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter's order decides which case runs, and a null option would make the switch
        // throw NullPointerException.
        SettingsOptionAdapter.SettingsOption settingsOption = this.sectionCopy.getOption(position);

        switch (settingsOption) {
            case COMPANY_INFO:

                final Intent companyInfoIntent = new Intent(this.settingsActivity, CompanyInfoActivity.class);
                // COMPANY_INFO and YOUR_ACCOUNT open the same activity. Only this extra adds the
                // email and organization fields.
                companyInfoIntent.putExtra("extra_show_email_and_org", true);
                // Started without a request code, so the RESULT_OK that CompanyInfoActivity sets
                // on save is not read here.
                this.settingsActivity.startActivity(companyInfoIntent);
                break;

            // The checks run in order: if card payment is available, the ACH check is never made,
            // even when ACH is also enabled.
            case ACCEPT_CREDIT_CARDS:

                // An existing online gateway leads to the options screen. Otherwise the user sees
                // the ACH or standard terms.
                if (PaymentChecks.isCardPaymentAvailable(this.settingsActivity.getAppComponent(), this.settingsActivity.getContentResolver())) {

                    final Intent manageIntent = new Intent(this.settingsActivity, CreditCardOptionsInterstitialActivity.class);
                    this.settingsActivity.startActivity(manageIntent);

                } else if (Gateway.isAchEnabled(settingsActivity.getContentResolver())) {

                    // Show the FBPay ACH terms
                    final Intent termsIntent = new Intent(this.settingsActivity, FBPayACHTermsActivity.class);
                    this.settingsActivity.startActivity(termsIntent);

                } else {
                    final Intent termsIntent = new Intent(this.settingsActivity, FBPayTermsActivity.class);
                    this.settingsActivity.startActivity(termsIntent);
                }
                break;

            // TAXES falls through, so both entries open the same screen.
            case TAXES:
            case TAXES_AND_CURRENCY:
                this.settingsActivity.startActivity(new Intent(this.settingsActivity, TaxesAndCurrencyActivity.class));
                break;

            case ORDER_CARD_READER:
                this.settingsActivity.startActivity(new Intent(this.settingsActivity, CardReaderFeatureTourActivity.class));
                break;

            // With no extras, CompanyInfoActivity finds no entity type and a false show flag, so
            // it keeps its layout defaults and the non-adding title.
            case YOUR_ACCOUNT:
                this.settingsActivity.startActivity(new Intent(this.settingsActivity, CompanyInfoActivity.class));
                break;
            // Clears the "seen" flags so the intros and toasts show again. apply() writes in the
            // background.
            case RESET_FLAGS: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.settingsActivity);
                SharedPreferences.Editor edit = prefs.edit();

                // Only these six keys are removed; other preferences, such as the company info
                // last-shown time, stay.
                edit.remove("hasSeenCardReaderIntro");
                edit.remove("hasSeenKYCReminderToast");
                edit.remove("hasSeenCardReaderArrivedToast");
                edit.remove("hasSeenCardReaderActivationToast");
                edit.remove("hasSeenCashNotification");
                edit.remove("hasSeenChequeNotification");
                edit.apply();
                break;
            }
            case PAYPAL:
                this.settingsActivity.startActivity(new Intent(this.settingsActivity, PayPalBoundActivity.class));
                break;
            // No activity is started here directly; DemoUtils gets the settings activity as its
            // Context.
            case SHOW_DEMO: {
                DemoUtils.openDemoInvoice((Context) settingsActivity);
                break;
            }
            // An option without a case of its own does nothing when tapped.
            default: {
                break;
            }
        }
    }

}
