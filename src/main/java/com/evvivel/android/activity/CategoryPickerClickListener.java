/*
 * Opens the create-subcategory dialog of the category picker whenever the attached view is
 * clicked.
 */
package com.evvivel.android.activity;

import android.view.View;

class CategoryPickerClickListener implements View.OnClickListener {

    final CategoryPickerActivity activity;

    CategoryPickerClickListener(CategoryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCreateSubcategoryDialog();
    }
}
