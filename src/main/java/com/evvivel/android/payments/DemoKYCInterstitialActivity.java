/*
 * Demo KYC interstitial. It hides the action bar, shows a fixed image, and picks a status card
 * from whether the user owns the account and from accountStatus. Both buttons leave the demo;
 * connect first launches KYC, but only for an owner whose status is action_required.
 */
package com.evvivel.android.payments;

import android.app.ActionBar;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.util.DemoUtils;
import com.evvivel.android.util.KycLauncher;

public class DemoKYCInterstitialActivity extends KYCInterstitialActivity {

	@Override
	protected void applyAccountStatus() {
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.hide();
		}
		showImage(R.drawable.cha_ching);

		if (!getAppComponent().isAccountOwner()) {
			showStatusCard(R.string.demo_kyc_title_staff, R.string.demo_kyc_description_staff,
					R.string.demo_kyc_confirmation_button, false);
		} else {
			// Only owners reach this switch; pending also refreshes the status, and any other
			// value shows no card.
			switch (accountStatus) {
				case "active":
					showStatusCard(R.string.demo_kyc_title_complete, R.string.demo_kyc_description_complete,
							R.string.demo_kyc_confirmation_button, false);
					break;
				case "action_required":
					showStatusCard(R.string.demo_kyc_title_partial, R.string.demo_kyc_description_partial,
							R.string.kyc_button_partial, true);
					break;
				case "pending":
					showStatusCard(R.string.demo_kyc_title_incomplete, R.string.demo_kyc_description_incomplete,
							R.string.demo_kyc_confirmation_button, false);
					refreshStatus();
					break;
				default:
			}
		}
	}

	@Override
	public void onClickConnect(View view) {
		if (accountStatus.equals("action_required") && getAppComponent().isAccountOwner()) {
			KycLauncher.launch(this, getAppComponent());
		}
		DemoUtils.exitDemo(this);
	}

	@Override
	public void onClickLater(View view) {
		DemoUtils.exitDemo(this);
	}
}
