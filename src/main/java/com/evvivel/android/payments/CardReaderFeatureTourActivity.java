/*
 * Shows the card reader feature tour as a swipeable pager with a dot indicator, plus buttons to
 * close, order a reader or view fees in the browser. Each start of the activity marks the reader
 * announcement as seen. Ordering runs a session task with the key "reader" only when the app
 * component allows ordering and a network is available; otherwise a short toast reports the
 * refusal.
 */
package com.evvivel.android.payments;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.activity.BaseActivity;
import com.evvivel.android.util.AppUtils;
import com.evvivel.android.util.NetworkUtils;
import com.viewpagerindicator.CirclePageIndicator;

import common.billing.status.AppConstants;
import app.task.CreateSessionTask;

public class CardReaderFeatureTourActivity extends BaseActivity {

	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;

	private ViewPager.OnPageChangeListener createPageChangeListener() {
		return new FeatureTourPageListener(this);
	}

	private FragmentStatePagerAdapter createPagerAdapter() {
		return new CardReaderFeatureTourPagerAdapter(this, getSupportFragmentManager());
	}

	private void bindPageIndicator() {
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
		indicator.setViewPager(viewPager);
	}

	public void onCloseTapped(View view) {
		onViewClicked(view);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_reader_feature_tour);

		viewPager = (ViewPager) findViewById(R.id.feature_tour_view_pager);
		viewPager.setAdapter(createPagerAdapter());
		viewPager.addOnPageChangeListener(createPageChangeListener());

		pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);

		// Must follow setAdapter, because the indicator reads the pager's adapter when it is
		// bound.
		bindPageIndicator();

		// getActionBar returns null when the theme supplies no action bar, so this layout needs a
		// theme that has one.
		getActionBar().hide();
	}

	public void onOrderCardReaderTapped(View view) {
		onViewClicked(view);
		if (getAppComponent().canOrderCardReader() && NetworkUtils.isNetworkAvailable(this)) {
			TourLinkListener tourLinkListener = new TourLinkListener(this, this);
			CreateSessionTask createSessionTask = new CreateSessionTask(tourLinkListener);
			createSessionTask.execute("reader");
		} else {
			showToastResource(R.string.order_reader_offline_denied, Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from the browser or the order flow, so the
		// announcement counts as seen even if the user leaves at once.
		AppUtils.markReaderAnnouncementSeen(this);
	}

	public void onViewAllFeesTapped(View view) {
		onViewClicked(view);
		AppUtils.openInBrowser(AppConstants.FEES_URL, this);
	}
}
