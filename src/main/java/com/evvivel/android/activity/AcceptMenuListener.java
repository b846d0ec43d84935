/*
 * Action-sheet item that passes the click to the activity's common handler, then starts accepting
 * the estimate through acceptIfOnline.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class AcceptMenuListener implements ActionItemListener {
    final EstimateDetailActivity activity;

    AcceptMenuListener(EstimateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        activity.acceptIfOnline();
    }
}
