/*
 * Supplies a view pager with exactly two pages: position 0 gets the tour fragment, and any other
 * position gets the second fragment.
 */
package com.evvivel.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The tour's two pages: the animated tour, then the login page.
 */
class TourPagerAdapter extends FragmentPagerAdapter {
    /**
     * Both fragments are created once, with the adapter, and the same instances are returned on
     * every getItem call.
     */
    final TourPageFragment tourPage = new TourPageFragment();
    final SearchFragment loginPage = new SearchFragment();

    TourPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? tourPage : loginPage;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
