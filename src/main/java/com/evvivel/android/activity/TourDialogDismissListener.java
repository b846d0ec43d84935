/*
 * Dialog button handler that dismisses the clicked dialog whichever button was pressed. It holds a
 * reference to its TourActivity.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class TourDialogDismissListener implements DialogInterface.OnClickListener {

    final TourActivity tourActivity;

    TourDialogDismissListener(TourActivity tourActivity) {

        this.tourActivity = tourActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

    }
}
