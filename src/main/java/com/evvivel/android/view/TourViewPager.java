/*
 * ViewPager that leaves touch events to a TourPageFragment until that fragment reaches its own
 * last page; only then does the pager intercept them as usual. Any other kind of fragment gets
 * normal ViewPager behaviour.
 */
package com.evvivel.android.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evvivel.android.activity.TourPageFragment;

public class TourViewPager extends ViewPager {

	public TourViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The cast requires the adapter to be a FragmentPagerAdapter, and getItem is called on
		// every intercepted touch event.
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) getAdapter();
		Fragment f = adapter.getItem(getCurrentItem());
		if (f instanceof TourPageFragment) {
			TourPageFragment tourFragment = (TourPageFragment) f;
			// With a pageCount of 3, the pager intercepts only when currentPage is 2.
			if (tourFragment.currentPage == tourFragment.pageCount - 1) {
				// on the fragment's last page the pager intercepts as usual
				return super.onInterceptTouchEvent(event);
			} else {
				// on any other page the pager does not intercept
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
