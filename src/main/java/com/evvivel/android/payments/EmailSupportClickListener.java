/*
 * Handles the email-support choice in the contact dialog. It closes the dialog and opens an email
 * composer addressed to support, with the activity's errorDetail as the subject. If no app can
 * handle the request, it warms the card reader up again instead.
 */
package com.evvivel.android.payments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.evvivel.android.view.ActionDialog;

class EmailSupportClickListener implements ActionDialog.ActionItemListener {

    final MobilePaymentsBaseActivity activity;

    EmailSupportClickListener(MobilePaymentsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onViewClicked(view);
        activity.contactDialog.dismiss();
        activity.contactDialog = null;
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, activity.errorDetail);

        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            activity.warmUpReader();
        }
    }
}
