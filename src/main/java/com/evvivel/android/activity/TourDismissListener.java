package com.evvivel.android.activity;

import android.content.DialogInterface;

/**
 * A simple (anonymous) listener to dismiss the tour dialog.
 */
class TourDismissListener implements DialogInterface.OnClickListener {

    final TourActivity tourActivity;

    TourDismissListener(TourActivity tourActivity) {
        this.tourActivity = tourActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing is the only action, so any button closes the tour dialog.
        dialog.dismiss();
    }
}
