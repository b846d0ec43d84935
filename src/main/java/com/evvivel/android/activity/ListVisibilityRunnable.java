/*
 * Posted work that starts or stops the list's refresh state on request. It compares the wanted
 * state with activity.refreshing, so repeated posts of the same request do nothing.
 */
package com.evvivel.android.activity;

class ListVisibilityRunnable implements Runnable {
    final ListActivity activity;
    final boolean show;

    ListVisibilityRunnable(ListActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public void run() {
        if (show && !activity.refreshing) {
            activity.startRefreshAnimation();
        }
        // On stopping, the view state and the search item are both updated around stopping the
        // animation.
        if (!show && activity.refreshing) {
            activity.updateViewState();
            activity.stopRefreshAnimation();
            activity.updateSearchItem();
        }
    }
}
