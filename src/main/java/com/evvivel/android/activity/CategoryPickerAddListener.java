/*
 * Dialog button handler that reads the typed text and asks the category picker to create a
 * category with that name.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class CategoryPickerAddListener implements android.content.DialogInterface.OnClickListener {
    final CategoryPickerActivity activity;
    final EditText               input;

    CategoryPickerAddListener(CategoryPickerActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        // The text is trimmed first, so an empty or whitespace-only entry creates nothing.
        if(name.length() > 0) {
            activity.createCategory(name);
        }
    }
}
