/*
 * Paywall for expired or deactivated accounts, with a title chosen from an errorCode extra. The
 * green button dials the support number when the SIM is ready; otherwise it shows an error and a
 * dialog offering email instead. The blue button opens an email chooser addressed to support, and
 * each resume starts the base refresh timer.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.util.SimStateUtils;
import com.evvivel.android.view.MessageDialog;

public class PaywallSubscriptionExpiredActivity extends PaywallActivity
{
	final void sendSupportEmail()
	{
		final Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.email_evvivel_support) });
		email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
		email.setType("message/rfc822");
		final Intent activity = Intent.createChooser(email, getString(R.string.complete_action_using));
		startActivity(activity);
	}

	@Override
	protected void setupContent()
	{
		// errorCode is compared with two integer resources: a match picks the expired or
		// deactivated title, and any other code or a missing extra gets the generic problem title.
		// The squirrel image is mapped only when the extra is present.
		if (getIntent().hasExtra("errorCode")){
			int errorCode = getIntent().getExtras().getInt("errorCode");
			mapResource(R.id.large_image_view, R.drawable.paywall_squirrel_sit);

			if (errorCode == getResources().getInteger(R.integer.SUBSCRIPTION_EXPIRED_ERROR))
			{
				mapResource(R.id.title_text, R.string.subscription_expired_title);
			}
			else if (errorCode == getResources().getInteger(R.integer.ACCOUNT_DEACTIVATED_ERROR))
			{
				mapResource(R.id.title_text, R.string.account_deactivated_title);
			}
			else
			{
				mapResource(R.id.title_text, R.string.account_problem_title);
			}
		} else {
			mapResource(R.id.title_text, R.string.account_problem_title);
		}
		mapResource(R.id.text_line, R.string.subscription_expired_text);
		mapResource(R.id.big_green_btn, R.string.give_us_a_call_btn);
		mapResource(R.id.small_blue_btn, R.string.send_us_an_email_btn);
		mapResource(R.id.text_before_btn, R.string.or);

		// findViewById works here because the base onCreate sets the layout before calling
		// setupContent.
		View bullet_points = findViewById(R.id.bullet_points);
		bullet_points.setVisibility(View.GONE);
	}

	@Override
	public void onBlueBtnClick(View v)
	{
		onViewClicked(v);
		sendSupportEmail();
	}

	@Override
	public void onGreenBtnClick(View v)
	{
		onViewClicked(v);

		if (SimStateUtils.isSimReady(getApplicationContext()))
		{
			String telNumber = getString(R.string.tel_evvivel_north_america);
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(telNumber));
			startActivity(intent);
		}
		else
		{
			showErrorMessage(getString(R.string.device_doesnt_have_ability_to_make_calls));

			// Alongside the error message, a dialog offers email instead: PaywallExpiredOkListener
			// gets the positive button and PaywallExpiredCancelListener the negative one.
			MessageDialog dialog = new MessageDialog(this);
			dialog.setTitle(getString(R.string.hustond_we_have_a_problem));
			dialog.setMessage(getString(R.string.device_doesnt_have_ability_to_make_calls));

			dialog.setPositiveButton(getString(R.string.send_us_an_email_btn), new PaywallExpiredOkListener(this));
			dialog.setNegativeButton(getString(R.string.cancel), new PaywallExpiredCancelListener(this));

			dialog.show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startRefreshTimer();
	}
}
