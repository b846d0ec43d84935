/*
 * Action-dialog item handler on the new expense screen that reports the tap to the activity and
 * then opens the camera.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog;

class NewExpenseCameraClickListener implements ActionDialog.ActionItemListener {
    final NewExpenseActivity activity;

    NewExpenseCameraClickListener(NewExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onViewClicked(view);

        activity.openCamera();
    }
}
