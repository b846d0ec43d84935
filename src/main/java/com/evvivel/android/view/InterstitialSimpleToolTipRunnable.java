/*
 * A delayed task that makes the simple interstitial fragment's tool tip visible and starts the
 * fade_slide_up animation on it. The animation is loaded with the fragment's activity as context,
 * so the fragment must still be attached when it runs.
 */
package com.evvivel.android.view;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.evvivel.android.R;

class InterstitialSimpleToolTipRunnable implements Runnable {
    final InterstitialSimpleFragment fragment;

    InterstitialSimpleToolTipRunnable(InterstitialSimpleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.toolTip.setVisibility(View.VISIBLE);
        fragment.toolTip.startAnimation(AnimationUtils.loadAnimation(fragment
                .getActivity(), R.anim.fade_slide_up));
    }
}
