/*
 * Click listener that ends the demo by passing the activity it was built with to
 * DemoUtils.exitDemo, whichever view was clicked.
 */
package com.evvivel.android.util;

import android.app.Activity;
import android.view.View;

/**
 * Handles the exiting of the demo.
 */
final class ExitDemoClickListener implements View.OnClickListener {

    final Activity activity;

    ExitDemoClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        DemoUtils.exitDemo(activity);
    }
}
