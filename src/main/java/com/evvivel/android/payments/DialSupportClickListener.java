/*
 * Handles the dial-support choice in the contact dialog. It closes that dialog, then opens the
 * phone dialer at the support number if a SIM is ready, or warms the card reader up again
 * otherwise.
 */
package com.evvivel.android.payments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.util.SimStateUtils;
import com.evvivel.android.view.ActionDialog;

class DialSupportClickListener implements ActionDialog.ActionItemListener {

    final MobilePaymentsBaseActivity activity;

    DialSupportClickListener(MobilePaymentsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onViewClicked(view);
        // contactDialog must be non-null here. It is cleared so the activity no longer holds the
        // dismissed dialog.
        activity.contactDialog.dismiss();
        activity.contactDialog = null;

        // Without a ready SIM, the dialer is skipped and the reader is warmed up again.
        if(SimStateUtils.isSimReady(activity.getApplicationContext())) {

            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            final Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse(activity.getString(R.string.tel_evvivel_north_america)));
            activity.startActivity(i);
        } else {
            activity.warmUpReader();
        }
    }
}
