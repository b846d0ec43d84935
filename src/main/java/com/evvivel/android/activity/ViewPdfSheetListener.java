/*
 * Estimate action-sheet item that hands the clicked view to onClickViewPdf, just as
 * ViewPdfMenuListener does.
 */
package com.evvivel.android.activity;

import android.view.View;

import com.evvivel.android.view.ActionDialog.ActionItemListener;

class ViewPdfSheetListener implements ActionItemListener {
    final EstimateDetailActivity activity;

    ViewPdfSheetListener(EstimateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onClickViewPdf(view);
    }
}
