/*
 * Logs an analytics action, tagged with the activity's screen name, each time the ViewPager
 * selects a page; scroll callbacks do nothing.
 */
package com.evvivel.android.payments;

import android.support.v4.view.ViewPager;

class FeatureTourPageListener implements ViewPager.OnPageChangeListener {

    final CardReaderFeatureTourActivity activity;

    FeatureTourPageListener(CardReaderFeatureTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int pos) {
        // ViewPager positions are zero-based, so the first page logs
        // "card_reader_feature_tour_page_0".
        activity.getAnalytics().triggerAction(activity.getScreenName(),
                "card_reader_feature_tour_page_" + pos);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // No op.
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // No op.
    }
}
