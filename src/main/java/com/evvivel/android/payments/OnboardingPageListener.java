/*
 * Logs an analytics action under the onboarding activity's screen name whenever its ViewPager
 * settles on a page, with the page index appended to the action name.
 */
package com.evvivel.android.payments;

import android.support.v4.view.ViewPager;

class OnboardingPageListener implements ViewPager.OnPageChangeListener {

    /**
     * Read on every page selection for both the analytics object and the screen name.
     */
    final CardReaderOnboardingTourActivity activity;

    OnboardingPageListener(CardReaderOnboardingTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int pos) {
        // pos is zero-based, so the first page logs "card_reader_onboarding_page_0".
        activity.getAnalytics().triggerAction(activity.getScreenName(),
                "card_reader_onboarding_page_" + pos);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // No op.
    }

    /**
     * Scroll state changes are ignored, so only a selected page produces an event.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // No op.
    }
}
