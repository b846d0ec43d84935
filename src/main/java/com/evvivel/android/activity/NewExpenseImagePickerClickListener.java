/*
 * Action-dialog item handler on the new expense screen that reports the tap to the activity and
 * then opens the image picker.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog;

class NewExpenseImagePickerClickListener implements ActionDialog.ActionItemListener {
    final NewExpenseActivity activity;

    NewExpenseImagePickerClickListener(NewExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onViewClicked(view);
        activity.openImagePicker();
    }
}
