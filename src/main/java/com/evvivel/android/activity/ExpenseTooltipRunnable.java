/*
 * Shows the tooltip layout on the expense edit screen. It makes the layout visible before playing
 * the slide_in_tooltip animation on it, so the slide-in is drawn.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.evvivel.android.R;

class ExpenseTooltipRunnable implements Runnable {
    final ExpenseEditActivity activity;
    final LinearLayout layout;
    
    ExpenseTooltipRunnable(ExpenseEditActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }
    
    @Override
    public void run() {
        layout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_tooltip);
        layout.startAnimation(animation);
    }
}
