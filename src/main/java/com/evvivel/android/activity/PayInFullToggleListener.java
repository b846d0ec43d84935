/*
 * Click handler that finds the pay-in-full checkbox inside the clicked view and flips its checked
 * state, but only while that checkbox is enabled.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.CheckBox;

import com.evvivel.android.R;

class PayInFullToggleListener implements View.OnClickListener {
    PayInFullToggleListener(final EnterPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final CheckBox payInFullCheckBox = (CheckBox) v.findViewById(R.id.pay_in_full_checkbox);
        if (payInFullCheckBox.isEnabled()) {
            payInFullCheckBox.toggle();
        }
    }

    final EnterPaymentActivity activity;
}
