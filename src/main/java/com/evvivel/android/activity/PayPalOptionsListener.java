package com.evvivel.android.activity;

import android.view.View;

class PayPalOptionsListener implements View.OnClickListener {
    final PayPalBoundActivity activity;

    PayPalOptionsListener(PayPalBoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Behaves exactly like selecting the activity's save item from the options menu.
        activity.onOptionsItemSelected(activity.saveMenuItem);
    }
}
