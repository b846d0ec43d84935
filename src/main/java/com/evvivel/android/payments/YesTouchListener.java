/*
 * Calls yesTapped on the owning card type fragment's listener when a touch starts on the view, and
 * never consumes the event.
 */
package com.evvivel.android.payments;

import android.view.MotionEvent;
import android.view.View;

class YesTouchListener implements View.OnTouchListener {

    final CheckoutCardTypeFragment owner;

    YesTouchListener(CheckoutCardTypeFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With a null listener nothing is called. Only ACTION_DOWN fires the call, so one tap
        // reports once and not again on move or up.
        if(owner.mListener!=null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                owner.mListener.yesTapped(v);
            }
        }
        return false;  // return false so other button listeners get touch events
    }
}
