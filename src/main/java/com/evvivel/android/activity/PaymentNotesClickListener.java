/*
 * Click handler that opens the text entry screen to edit payment notes, prefilled with the current
 * notes and titled with the notes string.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.view.View;

import com.evvivel.android.R;

class PaymentNotesClickListener implements View.OnClickListener {
    final EnterPaymentActivity activity;

    PaymentNotesClickListener(EnterPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, TextEntryActivity.class);
        intent.putExtra("text", activity.payment.getNotes());
        intent.putExtra("title", activity.getString(R.string.notes));
        // The edited result comes back to the activity under request code 101.
        activity.startActivityForResult(intent, 101);
    }
}
