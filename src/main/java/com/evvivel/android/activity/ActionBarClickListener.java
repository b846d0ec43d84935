/*
 * Forwards every click on an action bar view to the activity's onActionBarClick, passing the
 * clicked view along.
 */
package com.evvivel.android.activity;

import android.view.View;

class ActionBarClickListener implements View.OnClickListener {
    final CustomActionBarActivity activity;

    ActionBarClickListener(CustomActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onActionBarClick(view);
    }
}
