/*
 * Feeds FBPayACHTermsActivity's tour pager: the page count comes from AchTourPageFragment, and
 * each page gets its position plus the activity's next and done click listeners.
 */
package com.evvivel.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvivel.android.view.AchTourPageFragment;

class AchTourPagerAdapter extends FragmentPagerAdapter {
	final FBPayACHTermsActivity activity;

	AchTourPagerAdapter(FBPayACHTermsActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return AchTourPageFragment.getPageCount();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
		return AchTourPageFragment.newInstance(position,
				activity.createNextClickListener(),
				activity.createDoneClickListener());
	}
	
}
