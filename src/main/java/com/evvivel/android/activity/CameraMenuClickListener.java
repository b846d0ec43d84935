/*
 * Routes a click on a view to the camera activity's options-menu handler with the menu item
 * captured at construction, reusing its option handling.
 */
package com.evvivel.android.activity;

import android.view.MenuItem;
import android.view.View;

class CameraMenuClickListener implements View.OnClickListener {

    final CameraActivity activity;
    final MenuItem       item;

    CameraMenuClickListener(CameraActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        activity.onOptionsItemSelected(item);
    }
}
