package com.evvivel.android.activity;

import com.evvivel.android.auth.AuthCredentials;

/**
 * Runnable that moves the tour to its login step and starts login with the given credentials.
 */
class TourSessionRunnable implements Runnable {
    final TourActivity activity;
    final AuthCredentials session;
    
    TourSessionRunnable(TourActivity activity, AuthCredentials session) {
        this.activity = activity;
        this.session = session;
    }
    
    @Override
    public void run() {
        // Jump past the last tour page and continue the login with the given credentials
        activity.viewPager.setCurrentItem(activity.pagerAdapter.getCount());
        activity.startLogin(session);
    }
}
