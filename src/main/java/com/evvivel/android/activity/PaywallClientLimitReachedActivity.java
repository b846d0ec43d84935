/*
 * Client-limit paywall whose green button opens the upgrade screen when the account can upgrade
 * and otherwise emails the staff address; the blue button closes it.
 */
package com.evvivel.android.activity;

import android.os.Bundle;
import android.view.View;

import com.evvivel.android.R;

public class PaywallClientLimitReachedActivity extends PaywallActivity
{
	private boolean canUpgrade;

	@Override
	protected void setupContent()
	{
		mapResource(R.id.large_image_view, R.drawable.paywall_squirrel_fly);
		mapResource(R.id.title_text, R.string.client_limit_reached_title);
		mapResource(R.id.text_line, R.string.client_limit_reached_text);
		mapResource(R.id.big_green_btn, canUpgrade ? R.string.choose_plan_and_upgrade_btn : R.string.contact_your_administrator);
		mapResource(R.id.small_blue_btn, R.string.not_now_btn);
		mapResource(R.id.text_before_btn, R.string.upgrade_later);
	}

	@Override
	public void onBlueBtnClick(View v)
	{
		onViewClicked(v);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Read before super.onCreate because that runs setupContent, which picks the green
		// button's label from canUpgrade.
		canUpgrade = getAppComponent().canUpgrade();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onGreenBtnClick(View v)
	{
		onViewClicked(v);

		if (canUpgrade)
		{
			openUpgrade();
		}
		else
		{
			sendEmail();
		}
	}
}
