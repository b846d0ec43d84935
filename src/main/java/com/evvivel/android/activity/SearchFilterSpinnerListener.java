/*
 * Stores the selected spinner row's id in SearchFilterActivity's status field. Clearing the
 * selection changes nothing.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.AdapterView;

class SearchFilterSpinnerListener implements AdapterView.OnItemSelectedListener {

    final SearchFilterActivity searchFilterActivity;

    SearchFilterSpinnerListener(SearchFilterActivity searchFilterActivity) {

        this.searchFilterActivity = searchFilterActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int i, long l) {
        // The long row id is narrowed with a cast.
        searchFilterActivity.status = (int) l;

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
