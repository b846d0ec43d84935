/*
 * Returning true for every touch event marks it handled, so the attached view's own touch handling
 * never runs.
 */
package com.evvivel.android.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchConsumeListener implements View.OnTouchListener {
    final DemoInvoiceDetailActivity activity;

    TouchConsumeListener(DemoInvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // consume every touch event
        return true;
    }
}
