/*
 * Date picker callback that hands the chosen date to the payment-entry activity; the DatePicker
 * view argument is not used.
 */
package com.evvivel.android.activity;

import android.widget.DatePicker;

import com.evvivel.android.util.DateUtils;

import java.util.Date;

class PaymentDateSetListener implements DateUtils.DateSetListener {
    final EnterPaymentActivity activity;

    PaymentDateSetListener(EnterPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(DatePicker view, Date date) {
        activity.setDate(date);
    }
}
