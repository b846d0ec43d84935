/*
 * Shows a full-screen card driven by the card app account status saved in default shared
 * preferences. `onCreate` reads that status and gets the card app client, then
 * `applyAccountStatus` chooses the text. An "active" status closes the screen. "action_required"
 * shows the partial text with a skip button. "pending" shows the incomplete text and asks for a
 * status refresh. For users who are not the account owner, the staff text is then shown over
 * whatever the switch set. The connect button closes the screen, except that an owner with
 * "action_required" first starts the KYC flow; the later button hides the keyboard and closes.
 */
package com.evvivel.android.payments;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.activity.BaseActivity;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.KycLauncher;
import com.evvivel.android.view.FreshButtonView;
import app.http.client.PaymentClient;

/**
 * Interstitial screen shown to the merchant according to the KYC status
 * of the card app account.
 */
public class KYCInterstitialActivity extends BaseActivity {
    protected PaymentClient statusLoader;
    protected String accountStatus;
    public String TAG = FreshLog.tagFor(KYCInterstitialActivity.class);

    protected void applyAccountStatus() {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }

        // An empty or unknown status matches no case and leaves the layout's own text in place.
        switch (this.accountStatus) {
            case "active":
                finish();
                break;

            case "action_required":
                showStatusCard(R.string.kyc_title, R.string.kyc_description_partial,
                        R.string.kyc_button_partial, true);
                break;

            case "pending":
                showStatusCard(R.string.kyc_title, R.string.kyc_description_incomplete,
                        R.string.kyc_button_incomplete, false);
                refreshStatus();
                break;
        }

        // This runs after the switch even for "active", because `finish()` does not return early,
        // and it overwrites any text the switch set.
        if (!getApp().isAccountOwner()) {
            showStatusCard(R.string.kyc_title, R.string.kyc_description_staff,
                    R.string.kyc_button_staff, false);
        }
    }

    protected void refreshStatus() {
        // The argument is null, so no result of the fetch is handled in this activity.
        this.statusLoader.fetchAccountStatus(null);
    }

    protected void showStatusCard(int titleId, int descriptionId, int buttonId, boolean showSkip) {
        TextView title = (TextView) findViewById(R.id.kyc_title);
        TextView description = (TextView) findViewById(R.id.kyc_description);
        Button skip = (Button) findViewById(R.id.kyc_skip);
        Button connect = (FreshButtonView) findViewById(R.id.kyc_connect);

        title.setText(titleId);
        description.setText(descriptionId);
        connect.setText(buttonId);
        // `GONE` removes the skip button from the layout instead of only hiding it.
        skip.setVisibility(showSkip ? View.VISIBLE : View.GONE);
    }

    protected void showImage(int imageId) {
        ImageView image = (ImageView) findViewById(R.id.kyc_image);
        image.setImageResource(imageId);
    }

    public void onClickConnect(View button) {
        // For an empty or unknown status, tapping connect does nothing.
        switch (this.accountStatus) {
            case "active":
            case "pending":
                finish();
                break;

            case "action_required":
                // Non-owners just close the screen, matching the staff text they were shown.
                if (!getApp().isAccountOwner()) {
                    finish();
                } else {
                    KycLauncher.launch(this, getApp());
                    finish();
                }
                break;
        }
    }

    public void onClickLater(View button) {
        hideKeyboard(button);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyc_interstitial);

        SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // The "" default means a missing status falls through every switch case.
        this.accountStatus = userSettings.getString("cardAppAccountStatus", "");
        this.statusLoader = getApp().getCardAppClient();

        applyAccountStatus();
    }
}
