/*
 * Stops the list screen's refresh icon once refreshing has ended.
 */
package com.evvivel.android.activity;

import android.view.animation.Animation;

class ListCollapseAnimationListener implements Animation.AnimationListener {
    final ListActivity activity;

    ListCollapseAnimationListener(ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // The check runs on each repeat rather than at the end, so a looping refresh animation
        // stops only at a cycle boundary after the refreshing flag is cleared. The action view is
        // then removed from the menu item.
        if (!activity.refreshing) {
            activity.refreshIconView.clearAnimation();
            activity.refreshMenuItem.collapseActionView();
            activity.refreshMenuItem.setActionView(null);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
