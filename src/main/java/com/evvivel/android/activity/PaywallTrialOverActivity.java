/*
 * Trial-over paywall: the green button opens the upgrade screen, the blue one opens help, and a
 * reassurance text sits before the buttons; the refresh timer starts on each resume and stops in
 * the base onPause.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.R;

public class PaywallTrialOverActivity extends PaywallActivity
{
	@Override
	protected void setupContent()
	{
		mapResource(R.id.large_image_view, R.drawable.paywall_squirrel_fly);
		mapResource(R.id.title_text, R.string.trial_is_over_title);
		mapResource(R.id.text_line, R.string.trial_is_over_text);
		mapResource(R.id.big_green_btn, R.string.choose_plan_and_upgrade_btn);
		mapResource(R.id.small_blue_btn, R.string.contact_us);
		mapResource(R.id.text_before_btn, R.string.your_data_is_safe);
	}

	@Override
	public void onBlueBtnClick(View v)
	{
		onViewClicked(v);
		openHelp();
	}

	@Override
	public void onGreenBtnClick(View v)
	{
		onViewClicked(v);
		openUpgrade();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startRefreshTimer();
	}
}
