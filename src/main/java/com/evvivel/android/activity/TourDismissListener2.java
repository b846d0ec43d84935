/*
 * Closes the dialog whichever button was pressed and has no other effect.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;

class TourDismissListener2 implements DialogInterface.OnClickListener {
    final TourActivity activity;

    TourDismissListener2(TourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
