/*
 * Raises the soft keyboard for the given text field as soon as the dialog appears, so the user can
 * type without tapping the field first.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evvivel.android.util.AppUtils;

class CategoryPickerShowListener implements DialogInterface.OnShowListener {
    final CategoryPickerActivity activity;
    final EditText               input;

    CategoryPickerShowListener(CategoryPickerActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AppUtils.showKeyboard(activity, input);
    }
}
