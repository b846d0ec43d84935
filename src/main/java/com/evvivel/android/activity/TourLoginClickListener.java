/*
 * Forwards a click to the tour activity's login handler, passing along the clicked view.
 */
package com.evvivel.android.activity;

import android.view.View;

class TourLoginClickListener implements View.OnClickListener {
    final TourActivity activity;

    TourLoginClickListener(TourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onLoginClick(v);
    }

}
