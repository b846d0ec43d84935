/*
 * Shows the card reader onboarding tour in a pager with a dot indicator. Closing only finishes,
 * while confirming opens the demo invoice first. Each resume records in the default shared
 * preferences that the intro has been seen.
 */
package com.evvivel.android.payments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.activity.BaseActivity;
import com.evvivel.android.util.DemoUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class CardReaderOnboardingTourActivity extends BaseActivity {

	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;

	private ViewPager.OnPageChangeListener createPageChangeListener() {
		return new OnboardingPageListener(this);
	}

	private FragmentStatePagerAdapter createPagerAdapter() {
		return new CardReaderOnboardingPagerAdapter(this, getSupportFragmentManager());
	}

	public void onCloseTapped(View view) {
		onViewClicked(view);
		finish();
	}

	public void onConfirmationTapped(View view) {
		onViewClicked(view);
		DemoUtils.openDemoInvoice(this);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_reader_onboarding_tour);

		viewPager = (ViewPager) findViewById(R.id.feature_tour_view_pager);
		viewPager.setAdapter(createPagerAdapter());
		viewPager.addOnPageChangeListener(createPageChangeListener());

		pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
		// Must follow setAdapter, because the indicator reads the pager's adapter when it is
		// bound.
		pageIndicator.setViewPager(viewPager);

		getActionBar().hide();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//Mark that this activity was shown.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("hasSeenCardReaderIntro", true);
		// commit writes synchronously and returns only after the write; because this runs on every
		// resume, the intro counts as seen as soon as it is displayed.
		editor.commit();
	}
}
